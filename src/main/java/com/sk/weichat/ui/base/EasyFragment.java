/*
 * Base fragment that inflates its layout once and keeps the root view for its whole lifetime, so
 * view state survives when the view is destroyed and recreated. Subclasses supply the layout id
 * and receive onActivityCreated with a flag telling them whether the views are new. It borrows the
 * host activity's CoreManager when it can and sends clicks registered through appendClick to
 * onClick.
 */
package com.sk.weichat.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：由 inflateLayoutId() 建立并缓存根布局，再回调 onActivityCreated(Bundle, boolean)
 */
public abstract class EasyFragment extends Fragment implements View.OnClickListener {
    protected CoreManager coreManager;
    private View mRootView;
    private boolean mCreateView;

    protected abstract int inflateLayoutId();

    protected abstract void onActivityCreated(Bundle savedInstanceState, boolean createView);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity sets coreManager before its own super.onCreate, so the manager is ready
        // even when restored fragments are created.
        if (getActivity() instanceof BaseActivity) {
            coreManager = ((BaseActivity) getActivity()).coreManager;
        } else {
            // Other hosts get their own manager, which still shares the static login state.
            coreManager = new CoreManager(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // True only on the first call; later calls detach the cached root from its old parent and
        // return it again.
        mCreateView = mRootView == null;
        if (mCreateView) {
            // attachToRoot is false because the framework attaches the returned view itself.
            mRootView = inflater.inflate(inflateLayoutId(), container, false);
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes along whether the views are new, so subclasses can skip set-up on a reused view.
        onActivityCreated(savedInstanceState, mCreateView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        // Null before onCreateView, and null when the id is not in the layout.
        return mRootView == null ? null : (T) mRootView.findViewById(id);
    }

    protected void appendClick(View v) {
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }
}
