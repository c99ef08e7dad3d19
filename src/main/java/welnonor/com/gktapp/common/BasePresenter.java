/*
 * Declares the presenter contract: start begins work, and result receives request and result
 * codes.
 */
package welnonor.com.gktapp.common;

/**
 * MVP中presenter的基类
 */
public interface BasePresenter {
    public void start();

    /**
     * 回调
     */
    public void result(int requestCode, int resultCode);

}
