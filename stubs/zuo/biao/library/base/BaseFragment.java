/*
 * Fragment base that stores the host activity, inflater and container in onCreateView;
 * setContentView and findView rely on these, so they work only after that call.
 */
package zuo.biao.library.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Replacement for ZBLibrary (zuo.biao.library), which no registry here serves; written from its callers in this app.
 * A fragment whose onCreateView calls setContentView with its layout and returns {@link #view}.
 */
public abstract class BaseFragment extends Fragment {
    protected FragmentActivity context;
    protected View view;
    protected LayoutInflater inflater;
    protected ViewGroup container;
    protected Bundle argument;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = inflater;
        this.container = container;
        return view;
    }

    public void setContentView(int layoutResID) {
        view = inflater.inflate(layoutResID, container, false);
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) view.findViewById(id);
    }

    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V found = findView(id);
        found.setOnClickListener(listener);
        return found;
    }

    public void runUiThread(Runnable action) {
        if (context != null) {
            context.runOnUiThread(action);
        }
    }
}
