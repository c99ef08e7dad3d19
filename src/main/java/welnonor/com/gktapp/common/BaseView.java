package welnonor.com.gktapp.common;

/**
 * 基本的界面逻辑抽象
 */
public interface BaseView<T> {
    /**
     * 用来设置presenter
     */
    void setPresenter(T presenter);

    /**
     * 显示加载动画
     */
    void showLoadingIndicator(boolean active);

    /**
     * 显示一些提示
     */
    void showMessage(String message);
}
