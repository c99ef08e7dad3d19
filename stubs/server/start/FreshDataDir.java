/*
 * Part of the host (Robolectric) for tests of the app: Robolectric's phone has no SD card, so the
 * kernel keeps its files (the background-task queue among them) in the relative folder bpower/.
 * Each test class runs in a JVM of its own; this listener, named in surefire's configuration,
 * empties that folder when the JVM starts, so that no class sends another's queued tasks.
 */
package start;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class FreshDataDir extends RunListener
{
    /**
     * Unlike RunListener's own testRunStarted, which does nothing, this one removes bpower/ depth
     * first, because File.delete leaves a folder that still has files in it.
     */
    @Override
    public void testRunStarted(Description description)
    {
        delete(new File("bpower"));
    }

    private static void delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
