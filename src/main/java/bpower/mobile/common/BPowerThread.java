/*
 * Thread that runs a BPowerRunnable, tracks whether it is paused, and forwards pause, resume and
 * quit requests to it.
 */
package bpower.mobile.common;

public class BPowerThread extends Thread
{
    private BPowerRunnable m_iTarget;
    private boolean m_bIsPaused;
    private int m_nPauseReason;

    public BPowerThread(BPowerRunnable runnable)
    {
        super(runnable);
        m_iTarget = runnable;
    }

    public void pauseRun(int nPauseReason)
    {
        // The pause is recorded only when the thread is not already paused and the target accepts
        // it. A refused pause leaves both the flag and the stored reason unchanged.
        if ((m_iTarget != null) && !m_bIsPaused
            && m_iTarget.pause(nPauseReason))
        {
            m_nPauseReason = nPauseReason;
            m_bIsPaused = true;
        }
    }

    public void resumeRun()
    {
        if ((m_iTarget != null) && m_bIsPaused)
        {
            m_iTarget.resume();
            m_bIsPaused = false;
        }
    }

    public void terminate()
    {
        m_iTarget.notifyQuit();
    }

    public boolean isPaused() {
        return m_bIsPaused;
    }

    public int getPauseReason()
    {
        return m_nPauseReason;
    }

    public BPowerRunnable getRunnable()
    {
        return m_iTarget;
    }
}
