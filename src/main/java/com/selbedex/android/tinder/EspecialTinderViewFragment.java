package com.selbedex.android.tinder;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;

import com.selbedex.android.R;
import com.selbedex.android.data.DataLoadingSubject;
import com.selbedex.android.fragment.SelbedexFragment;
import com.selbedex.android.progress.ProgressLayout;

/**
 * The home feed as a stack of cards, one product or promotion at a time. A swipe (or the arrows)
 * moves to the next or the previous card; a tap on a card opens its product page. More cards are
 * loaded from the server before the last one is reached.
 */
public class EspecialTinderViewFragment extends SelbedexFragment implements View.OnClickListener,
        DataLoadingSubject.DataLoadingCallbacks {

    /** Cards left before the end at which the next page is asked for. */
    private static final int PRELOAD_DISTANCE = 3;

    private TinderViewDataManager dataManager;
    private EspecialTinderViewAdapter adapter;
    private AdapterViewFlipper cards;
    private ProgressLayout progressLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_especial_tinder_view, container, false);
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressSpinner);
        progressLayout.setColorSchemeResources(R.color.material_tab_color);
        progressLayout.setRefreshing(true);
        cards = (AdapterViewFlipper) view.findViewById(R.id.tinder_cards);
        view.findViewById(R.id.tinder_next).setOnClickListener(this);
        view.findViewById(R.id.tinder_previous).setOnClickListener(this);

        dataManager = new TinderViewDataManager(getActivity());
        dataManager.registerCallback(this);
        adapter = new EspecialTinderViewAdapter(getActivity(), 0, dataManager.getList(), dataManager);
        cards.setAdapter(adapter);

        final GestureDetector swipeDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                    return false;
                }
                if (e2.getX() < e1.getX()) {
                    showNext();
                } else {
                    showPrevious();
                }
                return true;
            }
        });
        cards.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return swipeDetector.onTouchEvent(event);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        dataManager.unregisterCallback(this);
        dataManager.unregisterCallback(adapter);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tinder_next) {
            showNext();
        } else if (v.getId() == R.id.tinder_previous) {
            showPrevious();
        }
    }

    private void showNext() {
        if (cards.getDisplayedChild() < adapter.getCount() - 1) {
            cards.showNext();
        }
        if (cards.getDisplayedChild() >= adapter.getCount() - PRELOAD_DISTANCE) {
            dataManager.loadmoreData();
        }
    }

    private void showPrevious() {
        if (cards.getDisplayedChild() > 0) {
            cards.showPrevious();
        }
    }

    @Override
    public void dataStartedLoading() {
        progressLayout.setRefreshing(adapter == null || adapter.getCount() == 0);
    }

    @Override
    public void dataFinishedLoading(boolean success, int code) {
        progressLayout.setRefreshing(false);
        if (success) {
            onDataLoaded();
        }
    }
}
