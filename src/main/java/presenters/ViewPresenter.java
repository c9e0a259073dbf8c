/*
 * Stores the view and model that subclasses use inside their bind methods.
 */
package presenters;

public abstract class ViewPresenter<U, V> extends BasePresenter {
    protected U view;
    protected V model;

    public ViewPresenter(U view, V model) {
        this.view = view;
        this.model = model;
    }
}
