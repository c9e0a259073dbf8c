/*
 * Base for the list tabs. onCreateView inflates the shared layout and gives it the subclass's
 * adapter. onViewCreated then builds and starts the subclass's presenter over that view.
 * onDestroyView unsubscribes it, so the presenter lives exactly as long as the view. Subclasses
 * supply only the two factory methods.
 */
package fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import presenters.BasePresenter;

import ro.zonep.wallpapers.R;

import views.ListWallpapersView;

/**
 * A page holding one ListWallpapersView. The view gets the subclass's adapter when inflated; the
 * subclass's presenter starts once the view exists and ends with it.
 */
public abstract class BaseListFragment extends Fragment {

    private BasePresenter presenter;

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract BasePresenter createPresenter(ListWallpapersView view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the layout's root to be a ListWallpapersView. attachToRoot is false
        // because the fragment manager adds the returned view itself.
        ListWallpapersView view = (ListWallpapersView) inflater.inflate(R.layout.fragment_list_wallpapers, container, false);
        view.setAdapter(createAdapter());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = createPresenter((ListWallpapersView) view);
        presenter.start();
    }

    @Override
    public void onDestroyView() {
        // Pairs with start in onViewCreated. The field is cleared so that a recreated view gets a
        // fresh presenter.
        presenter.unsubscribe();
        presenter = null;
        super.onDestroyView();
    }
}
