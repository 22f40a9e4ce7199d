/*
 * A fragment shell that reads a user id and name from its arguments, inflates the sell layout and
 * runs the init hooks in order. The refresh, timeout and init hooks have empty bodies. getList
 * builds a fixed list of 64 sample name/number entries on demand.
 */
package com.garnetec.digitalscale.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garnetec.digitalscale.R;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.model.Entry;

public class SellFragment extends MyBaseFragment {
    private static final String TAG = "DemoFragment";

    //启动该界面的Activity需要传入的参数<<<<<<<<<<
    public static final String ARGUMENT_USER_ID = "ARGUMENT_USER_ID";
    public static final String ARGUMENT_USER_NAME = "ARGUMENT_USER_NAME";
    /**传入必要参数创建实例，建议必须使用这种方式来传参。
     */
    public static SellFragment createInstance(long userId, String userName) {
        SellFragment fragment = new SellFragment();//new出Fragment实例

        Bundle bundle = new Bundle();//bundle对象，用于传值
        bundle.putLong(ARGUMENT_USER_ID, userId);
        bundle.putString(ARGUMENT_USER_NAME, userName);
        fragment.setArguments(bundle);//传值, 取值方式为在该Fragment的onCreateView方法里调用getArguments

        return fragment;
    }

    /**传入必要参数创建实例。建议必须使用这种方式来传参。
     */
    public static SellFragment createInstance(long userId) {
        // Passes a null user name.
        return createInstance(userId, null);
    }
    //该界面的Activity需要传入的参数>>>>>>>>>>

    public SellFragment() {
        super();
    }


    private long userId = 0;
    private String userName = null;
    @Override
    protected void onTimeout() {

    }

    @Override
    protected void refreshListData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);//必须调用
        setContentView(R.layout.fragment_sell);//必须调用

        // 必须 <<<<<<<<<<
        argument = getArguments(); //获取启动参数
        if (argument != null) {
            // The current field values serve as fallbacks, so a missing key keeps 0 or null.
            userId = argument.getLong(ARGUMENT_USER_ID, userId);
            userName = argument.getString(ARGUMENT_USER_NAME, userName);
        }

        // 必须 >>>>>>>>>>
        initView();
        initData();
        initEvent();

        return view;//必须返回
    }

    private ListView lvDemoFragment;
    private List<Entry<String, String>> list;

    protected List<Entry<String, String>> getList(long userId) {
        // Each call replaces the list field with a new list rather than adding to it.
        list = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            // Entry i pairs a numbered label with 1311736568 plus i squared; i = 3 gives
            // 1311736577.
            list.add(new Entry<>("联系人" + i, "" + (long) (1311736568 + i * i)));
        }
        return list;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }
}
