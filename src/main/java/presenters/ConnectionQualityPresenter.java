/*
 * Turns device bandwidth samples into a good or bad connection flag held in a StatusHolder, for as
 * long as the presenter is bound. Subscribing to observeConnectionQuality attaches the shared
 * listener, registers it with ConnectionClassManager and starts sampling. Unsubscribing reverses
 * each step. Each reported quality is stored as BAD for POOR or UNKNOWN, and as GOOD for any other
 * value.
 */
package presenters;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import wallpaper.data.StatusHolder;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class ConnectionQualityPresenter extends BasePresenter {
    private StatusHolder qualityState = new StatusHolder();
    /**
     * One listener is reused across every subscription, and attach changes which subscriber gets
     * its callbacks, so a new bind takes over from the old one.
     */
    private final ConnectionQualityListener qualityListener = new ConnectionQualityListener();

    private Observable<ConnectionQuality> observeConnectionQuality() {
        return Observable.create(new Observable.OnSubscribe<ConnectionQuality>() {
            @Override
            public void call(Subscriber<? super ConnectionQuality> subscriber) {
                // The teardown is registered before anything starts. Unsubscribing then stops
                // sampling, detaches the subscriber so late callbacks go nowhere, and unregisters
                // the listener.
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        DeviceBandwidthSampler.getInstance().stopSampling();
                        qualityListener.attach(null);

                        ConnectionClassManager
                                .getInstance()
                                .remove(qualityListener);
                    }
                }));

                // The subscriber is attached before registering and sampling begin, so the first
                // quality change already has somewhere to go.
                qualityListener.attach(subscriber);

                ConnectionClassManager
                        .getInstance()
                        .register(qualityListener);

                DeviceBandwidthSampler.getInstance().startSampling();
            }
        });
    }

    @Override
    protected void bind(CompositeSubscription subscriptions) {
        subscriptions.add(observeConnectionQuality().subscribe(new Action1<ConnectionQuality>() {
            @Override
            public void call(ConnectionQuality quality) {
                // For example, POOR and UNKNOWN both store BAD, while MODERATE stores GOOD.
                qualityState.setStatus(quality == ConnectionQuality.POOR || quality == ConnectionQuality.UNKNOWN ? StatusHolder.Status.BAD : StatusHolder.Status.GOOD);
            }
        }));
    }

    private static final class ConnectionQualityListener implements ConnectionClassManager.ConnectionClassStateChangeListener {
        private Subscriber<? super ConnectionQuality> subscriber;

        /**
         * Passing null detaches. It returns the listener itself, so calls can be chained.
         */
        ConnectionQualityListener attach(Subscriber<? super ConnectionQuality> subscriber) {
            this.subscriber = subscriber;
            return this;
        }

        @Override
        public void onBandwidthStateChange(ConnectionQuality newQuality) {
            // Callbacks that arrive after teardown has set the subscriber to null are dropped
            // instead of being sent to a finished subscriber.
            if(subscriber != null){
                subscriber.onNext(newQuality);
            }
        }
    }
}
