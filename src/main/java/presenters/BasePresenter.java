package presenters;

import rx.subscriptions.CompositeSubscription;

/**
 * Owns the subscriptions made in bind(). start() ends earlier ones before binding again.
 */
public abstract class BasePresenter {
    private CompositeSubscription subscriptions;

    public void start(){
        unsubscribe();

        if(subscriptions == null){
            subscriptions = new CompositeSubscription();
        }

        bind(subscriptions);
    }

    /**
     * Subclasses add every subscription to the given container so that unsubscribe() can end them.
     */
    protected abstract void bind(CompositeSubscription subscriptions);

    public void unsubscribe(){
        if(subscriptions != null){
            subscriptions.unsubscribe();
            // An unsubscribed container drops whatever is added later, so start() makes a new one.
            subscriptions = null;
        }
    }
}
