/*
 * Watches network connectivity and reports each connect or disconnect to a callback. The watching
 * runs on the io scheduler, and results are delivered on the Android main thread. The callback
 * gets true on DISCONNECTED and false on CONNECTED, and any other state makes no call.
 */
package presenters;

import android.content.Context;
import android.net.NetworkInfo;

import activities.ConnectivityListener;
import com.github.pwittchen.reactivenetwork.library.Connectivity;
import com.github.pwittchen.reactivenetwork.library.ReactiveNetwork;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ConnectivityPresenter extends BasePresenter {

    private final Context appContext;
    private final ConnectivityListener connectivityCallback;

    public ConnectivityPresenter(Context context, ConnectivityListener connectivityCallback){
        // The application context is kept instead of the one passed in, so a short-lived context
        // such as an activity is not held for the life of this subscription.
        this.appContext = context.getApplicationContext();
        this.connectivityCallback = connectivityCallback;
    }

    @Override
    protected void bind(CompositeSubscription subscriptions) {
        subscriptions.add(ReactiveNetwork.observeNetworkConnectivity(appContext)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Connectivity>() {
                    @Override
                    public void call(Connectivity connectivity) {
                        // The flag passed is the opposite of being connected: CONNECTED passes
                        // false and DISCONNECTED passes true. In-between states such as CONNECTING
                        // are ignored.
                        if(connectivity.getState() == NetworkInfo.State.CONNECTED){
                            connectivityCallback.onConnectivityChanged(false);
                        }else if(connectivity.getState() == NetworkInfo.State.DISCONNECTED){
                            connectivityCallback.onConnectivityChanged(true);
                        }
                    }
                }));
    }
}
