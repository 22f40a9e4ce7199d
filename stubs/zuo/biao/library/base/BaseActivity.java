package zuo.biao.library.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Replacement for ZBLibrary (zuo.biao.library), which no registry here serves; written from its callers in this app.
 * The base of every screen: view lookup helpers and the three init steps a screen runs itself.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected BaseActivity context;
    protected FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        fragmentManager = getSupportFragmentManager();
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void initEvent();

    public BaseActivity getActivity() {
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) findViewById(id);
    }

    public <V extends View> V findView(int id, View.OnClickListener listener) {
        V view = findView(id);
        view.setOnClickListener(listener);
        return view;
    }

    public void runUiThread(Runnable action) {
        runOnUiThread(action);
    }
}
