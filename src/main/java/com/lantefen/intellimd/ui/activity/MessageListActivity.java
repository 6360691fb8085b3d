/*
 * Shows the user's push messages as a paged list, with pull-down to reload from page one and
 * pull-up to load the next page. onCreate requests page 1, and the refresh listener sets pagenum
 * before it calls requestUserMsg. That call either asks the app model for the page or, when
 * offline, falls back to the model's cached list. userMsgHandler replaces the list on page 1 or
 * appends to it on later pages, recomputes totalPage, stores the list in the model and hands it to
 * the adapter. Success, failure, network error and the offline branch all end in requestComplete,
 * which tells the list view to stop its refresh indicator.
 */
package com.lantefen.intellimd.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.LoginDataVO;
import com.lantefen.intellimd.model.vo.PushObject;
import com.lantefen.intellimd.model.vo.UserMsgVO;
import com.lantefen.intellimd.spi.net.IHandler;
import com.lantefen.intellimd.ui.adapter.MessageListAdapter;
import com.lantefen.intellimd.ui.common.BaseActivity;
import com.lantefen.intellimd.ui.view.TitleBarView;
import com.lantefen.intellimd.utils.MDLog;
import com.branoro.foundation.network.NetworkMonitor;
import com.branoro.foundation.utils.AndroidToastUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity {

    /**
     * Opens the list from the caller with startActivityForResult, so the caller gets
     * onActivityResult with requestCode when this screen closes.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MessageListActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    //标题栏
    private TitleBarView viewTitleBar;

    //消息列表适配器
    private MessageListAdapter messageListAdapter;

    //消息列表
    private PullToRefreshListView viewMessageList;

    /**
     * 每页记录条数
     */
    public static final int PAGE_SIZE = 30;

    /**
     * 消息的总条数
     */
    private int totalRecords;

    /**
     * 总页数
     */
    private int totalPage;

    /**
     * Page number sent with the next request, counted from 1. It is 0 while only the offline cache
     * is shown. Pull-up raises it before requesting, and failures lower it again.
     */
    private int pagenum = 0;

    /**
     * 下拉刷新数据列表
     */
    private List<PushObject> messageInformations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        //初始化标题
        viewTitleBar = findViewById(R.id.viewTitleBar);
        viewTitleBar.setOnLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        messageListAdapter = new MessageListAdapter();
        viewMessageList = findViewById(R.id.viewMessageList);
        //设置这个listView能刷新的模式，Mode.BOTH是顶部刷新和底部加载  
        viewMessageList.setMode(PullToRefreshBase.Mode.BOTH);
        viewMessageList.setAdapter(messageListAdapter);

        // Page 1 is also the signal in onSuccess to clear the stored list and replace it rather
        // than append to it.
        pagenum = 1;

        // The handler must exist before the first requestUserMsg, because the offline branch calls
        // requestComplete at once.
        refreshHandler = new RefreshHandler();

        // 向服务器请求消息数据
        MessageListActivity.this.requestUserMsg();
        // 设置监听，下拉上推刷新
        viewMessageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                MDLog.i("onPullDownToRefresh");
                // Going back to page 1 makes onSuccess drop the old list instead of appending
                // duplicates to it.
                MessageListActivity.this.pagenum = 1;
                MessageListActivity.this.requestUserMsg();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                //上拉刷新
                MDLog.i("onPullUpToRefresh");

                // 如果超过总页数，则提示已经是最后一页
                MessageListActivity.this.pagenum++;
                // The page is raised first and then compared with totalPage. For example, with
                // totalPage 3 and pagenum 3, pagenum becomes 4, 4 > 3, and no request is sent.
                if (MessageListActivity.this.pagenum > totalPage) {
                    // 当前页数为最后一页，则取消加载操作
                    AndroidToastUtils.showToast(MessageListActivity.this, getString(R.string.pull_to_refresh_is_last_page));
                    // There is no request to finish the pull-up, so the indicator has to be closed
                    // here.
                    MessageListActivity.this.requestComplete();
                } else {
                    //否则加载
                    MessageListActivity.this.requestUserMsg();
                }
            }


        });
    }

    /**
     * 处理数据请求的回调
     */
    private IHandler<UserMsgVO> userMsgHandler = new IHandler<UserMsgVO>() {
        // Page 1 rebuilds the list and the page count, while later pages only append. Either way
        // the result is written to the model and shown.
        @Override
        public void onSuccess(UserMsgVO data) {

            if (MessageListActivity.this.pagenum == 1) {
                App.getInstance().getModel().cleanMessageList();
                // totalPage rounds up. For example, 61 records with PAGE_SIZE 30 give 61 / 30 = 2
                // plus 1 for the remainder, so 3 pages. 60 records give exactly 2.
                if (data != null
                        && data.pushObjects != null
                        && data.pushObjects.size() > 0) {
                    //当前数据的总条数
                    totalRecords = data.TotalRecords;
                    //计算总页数
                    totalPage = totalRecords % PAGE_SIZE == 0 ? totalRecords / PAGE_SIZE : totalRecords / PAGE_SIZE + 1;

                    messageInformations = data.pushObjects;
                } else {
                    // An empty first page leaves an empty list, shows the empty layout, and sets
                    // totalPage to 1 so the next pull-up reports the last page.
                    messageInformations = new ArrayList<PushObject>();
                    View emptyView = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.message_empty_layout, null);
                    viewMessageList.setEmptyView(emptyView);
                    totalPage = 1;
                }
            } else {
                // Later pages add to the same list object, so the adapter and model receive all
                // pages loaded so far.
                if (data != null && data.pushObjects != null) {
                    messageInformations.addAll(data.pushObjects);
                }
            }

            MessageListActivity.this.requestComplete();
            App.getInstance().getModel().writeUpdateTime(System.currentTimeMillis(), 0);
            // Saves the whole accumulated list. requestUserMsg reads it back from the model when
            // the network is down.
            App.getInstance().getModel().writeMessageList(messageInformations);
            messageListAdapter.updateDataList(messageInformations);
        }

        @Override
        public void onFailure(int code, String msg) {
            // requestError also closes the refresh indicator.
            MessageListActivity.this.requestError();
        }

        @Override
        public void onNetError() {
            requestError();
        }
    };

    /**
     * 向服务器请求消息列表数据
     */
    public void requestUserMsg() {
        if (!NetworkMonitor.isNetworkAvailable(App.getInstance())) {
            AndroidToastUtils.showToast(MessageListActivity.this, getString(R.string.pleaseConnectNetwork));
            // Nothing is loaded yet, so the cached list from the model is shown instead and
            // pagenum drops to 0.
            if (messageInformations == null || messageInformations.isEmpty()) {
                pagenum = 0;
                messageInformations = App.getInstance().getModel().getMessageList();
                messageListAdapter.updateDataList(messageInformations);
            } else {
                // Data is already shown, so the increment from pull-up is undone, with 0 as the
                // lower bound, and the same page is asked for next time.
                pagenum--;
                if (pagenum < 0) {
                    pagenum = 0;
                }
            }
            requestComplete();
        } else {
            // The request uses the uid of the stored login data, and its result comes back through
            // userMsgHandler.
            LoginDataVO loginDataVO = App.getInstance().getModel().getLoginData();
            String uid = loginDataVO.uid;
            App.getInstance().getModel().requestUserMsg(uid, pagenum, PAGE_SIZE, userMsgHandler);
        }
    }

    //下拉刷新操作完成
    private RefreshHandler refreshHandler;

    /**
     * Sends an empty message so onRefreshComplete runs from the handler's message queue, after the
     * current listener or callback has returned.
     */
    private void requestComplete() {
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * Undoes a pull-up increment after a failed request, but never goes below page 1. For example,
     * a failed page 3 leaves pagenum at 2.
     */
    private void requestError() {
        pagenum--;
        if (pagenum < 1) {
            pagenum = 1;
        }
        requestComplete();
    }

    /**
     * Created in onCreate, so its messages are handled on the UI thread that owns the list view.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (viewMessageList != null) {
                MDLog.i("state is " + viewMessageList.getState());
                viewMessageList.onRefreshComplete();
            }
        }
    }

}
