/*
 * Side drawer view with a profile header, a device list and buttons for add device, messages and
 * settings. The constructors inflate the layout into this FrameLayout and wire every clickable
 * child to private listeners. The settings button opens SettingsActivity directly. The other
 * clicks are forwarded to the single OnViewClickListener the host registers. The host pushes data
 * in through setUserProfile, setDeviceList and setNewMessage. mCurPosition remembers the checked
 * device row so setItemSelect can restore the check later. The device section starts hidden behind
 * the empty view until setDeviceList supplies a non-empty list.
 */
package com.lantefen.intellimd.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.lantefen.intellimd.App;
import com.lantefen.intellimd.R;
import com.lantefen.intellimd.model.vo.DeviceInformation;
import com.lantefen.intellimd.model.vo.UserProfile;
import com.lantefen.intellimd.ui.activity.SettingsActivity;
import com.lantefen.intellimd.ui.adapter.DrawerMenuDeviceListAdapter;
import com.lantefen.intellimd.utils.AppUtils;
import com.branoro.foundation.utils.GenerationUtils;

import java.util.List;

/**
 * app侧边栏菜单
 *
 */

public class DrawerMenuView extends FrameLayout {

    private SimpleDraweeView viewHead;
    private TextView viewPhoneNumber;

    private DrawerMenuDeviceListAdapter adapterDeviceList;
    private CustomListView viewDeviceList;
    private TextView txtMessage;
    /**
     * Never changed in this class, so the message button always passes true to onMessageClicked.
     */
    private boolean isForMessage = true;
    private ScrollView viewDevice;
    private View viewEmpty;
    //当前选中的设备列表索引
    private int mCurPosition = -1;

    private OnViewClickListener onViewClickListener;

    /**
     * Both shorter constructors chain to the three-argument one, so init runs exactly once for
     * every creation path.
     */
    public DrawerMenuView(Context context) {
        this(context, null);
    }

    public DrawerMenuView(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }

    public DrawerMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {

        // Passing this as root attaches the inflated layout directly as this view's children, so
        // the following findViewById calls search it.
        inflate(context, R.layout.layout_drawer_menu, this);

        viewHead = (SimpleDraweeView) findViewById(R.id.viewHead);
        viewHead.setOnClickListener(onClickListener);

        viewPhoneNumber = (TextView)findViewById(R.id.viewPhoneNumber);

        adapterDeviceList = new DrawerMenuDeviceListAdapter();
        viewEmpty = findViewById(R.id.viewEmpty);
        // The starting state is "no devices": the empty view is shown and the device scroll area
        // is hidden until setDeviceList receives items.
        viewEmpty.setVisibility(View.VISIBLE);
        viewDevice = (ScrollView) findViewById(R.id.viewDevice);
        viewDevice.setVisibility(View.GONE);

        viewDeviceList = (CustomListView) findViewById(R.id.viewDeviceList);
        viewDeviceList.setOnItemClickListener(onItemClickListener);
        viewDeviceList.setOnItemLongClickListener(mOnItemLongClickListener);
        viewDeviceList.setAdapter(adapterDeviceList);

        findViewById(R.id.buttonAddDevice).setOnClickListener(onClickListener);
        findViewById(R.id.buttonAdd).setOnClickListener(onClickListener);
        findViewById(R.id.buttonMessage).setOnClickListener(onClickListener);
        findViewById(R.id.buttonSettings).setOnClickListener(onClickListener);


        txtMessage = (TextView) findViewById(R.id.txtMessage);
        // The message icon is set once here from the stored flag; the host must call setNewMessage
        // again to reflect later changes.
        setNewMessage();
    }

   /**
    * Picks the end-side compound drawable of txtMessage: the "new" icon when the model's stored
    * flag is true, otherwise the plain icon.
    */
   public void setNewMessage(){
       boolean isNewMessage = App.getInstance().getModel().readIsNewMessage();
       if (isNewMessage){
           txtMessage.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.icon_message_new), null);
       }else {
           txtMessage.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.icon_message), null);
       }
   }


    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    /**
     * Persists across setUserProfile calls, so the head image URL keeps the same nonce until an
     * update is requested.
     */
    private String nonceId;

    public void setUserProfile(UserProfile userProfile, boolean isUpdateHeadImage) {
        if (isUpdateHeadImage) {
            // A fresh nonce changes the URL, so the image pipeline treats it as a new image
            // instead of reusing a cached one for the same URL.
            nonceId = GenerationUtils.generateNonceId();
        }
        String headImageUrl = AppUtils.addNonceToUrl(userProfile.headImageUrl, nonceId);

        Uri uri = Uri.parse(headImageUrl);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).build();
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();
        viewHead.setController(draweeController);

        Log.e("DrawerMenuView", "phone is "+userProfile.phone+" -- "+userProfile.headImageUrl+" -- "+userProfile.score);
        // Shows the nickname if present, otherwise the phone. If both are empty, the previous text
        // is left in place.
        if (!TextUtils.isEmpty(userProfile.nickname)){
            viewPhoneNumber.setText(userProfile.nickname);
        }else if (!TextUtils.isEmpty(userProfile.phone)){
            viewPhoneNumber.setText(userProfile.phone);
        }
    }

    /**
     * selectedPosition is the list position of the checked item, so it must be a valid index into
     * deviceList. An empty list resets the selection to -1.
     */
    public void setDeviceList(int selectedPosition, List<DeviceInformation> deviceList) {

        // The adapter is updated even for an empty list, so stale rows are cleared before the
        // views are switched.
        adapterDeviceList.updateDataList(deviceList);
        if (deviceList.isEmpty()) {
            viewDevice.setVisibility(View.GONE);
            viewEmpty.setVisibility(View.VISIBLE);
            mCurPosition = -1;
        } else {
            viewDevice.setVisibility(View.VISIBLE);
            viewEmpty.setVisibility(View.GONE);
            // Checks the given row and remembers it, so setItemSelect can restore the same check
            // later.
            viewDeviceList.setItemChecked(selectedPosition, true);
            mCurPosition = selectedPosition;
        }
    }

    /**
     * With isClickDrawer false, position is ignored and the remembered row is re-checked. For
     * example, mCurPosition 2 and setItemSelect(5, false) checks row 2 again.
     */
    public  void setItemSelect(int position, boolean isClickDrawer){
        if (isClickDrawer){
            mCurPosition = position;
        }
        viewDeviceList.setItemChecked(mCurPosition,true);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both add buttons lead to the same callback.
                case R.id.buttonAdd:
                case R.id.buttonAddDevice: {
                    if (onViewClickListener != null) {
                        onViewClickListener.onAddDeviceClicked();
                    }
                }
                break;
                case R.id.viewHead: {
                    if (onViewClickListener != null) {
                        onViewClickListener.onHeadClicked();
                    }
                }
                break;
                case R.id.buttonMessage: {
                    if (onViewClickListener != null) {
                        onViewClickListener.onMessageClicked(isForMessage);
                    }

                }
                break;

                case R.id.buttonSettings: {
                    // Settings is handled here and never reaches onViewClickListener.
                    SettingsActivity.startActivity(getContext());
                }
                break;
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (onViewClickListener != null) {
                // The row's data object is looked up by list position, the same position that is
                // passed on.
                DeviceInformation deviceInformation = adapterDeviceList.getData(position);
                onViewClickListener.onDeviceItemClicked(position, deviceInformation);
            }
        }
    };

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (onViewClickListener != null) {
                DeviceInformation deviceInformation = adapterDeviceList.getData(position);
                onViewClickListener.onDeviceItemLongClicked(deviceInformation);
            }
            // Returning true consumes the long press, so a normal item click does not also fire
            // for it.
            return true;
        }
    };

    /**
     * Callbacks the host implements to react to drawer actions. Settings clicks do not pass
     * through it.
     */
    public interface OnViewClickListener {

        void onHeadClicked();

        void onMessageClicked(boolean isForMessage);

        void onAddDeviceClicked();

        void onDeviceItemClicked(int position, DeviceInformation deviceInformation);

        void onDeviceItemLongClicked(DeviceInformation deviceInformation);

    }

}
