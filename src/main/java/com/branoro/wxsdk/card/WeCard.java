/*
 * Wraps the WeChat SDK request that adds cards to the user's card package and turns the response
 * into a WeCardResult for an IWeCardHandler. Either add overload stores the handler and items in
 * fields, builds the request from the items, registers the app and sends it. onResp later maps the
 * response's error code to a Result and hands it, with the stored items, to the handler.
 */
package com.branoro.wxsdk.card;

import android.content.Context;

import com.branoro.wxsdk.WeApiBase;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbiz.AddCardToWXCardPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><b>操作微信卡券的封装</b>
 */
public class WeCard extends WeApiBase {
    private static final String TAG = WeCard.class.getSimpleName();

    // 卡券页面回调接口
    private IWeCardHandler cardHandler;
    // 添加的卡券项
    private List<AddCardToWXCardPackage.WXCardItem> items;

    public WeCard(Context context, String appId) {
        super(context, appId);
    }

    /**
     * 添加卡包卡券接口
     *
     * @param item         卡包卡券项，参数从微信那里获取，原样代传
     * @param cardHandler  卡券页面回调接口
     */
    public void add(AddCardToWXCardPackage.WXCardItem item, IWeCardHandler cardHandler) {
        // A single item is wrapped in a new one-element list so that both overloads share the
        // list-based path.
        List<AddCardToWXCardPackage.WXCardItem> items = new ArrayList<>();
        items.add(item);
        add(items, cardHandler);
    }

    /**
     * 添加卡包卡券接口<p/>
     * 添加多条卡券
     *
     * @param items        包含卡券生成签名的data，参数必须原样代传<br/>
     * @param cardHandler  卡券页面回调接口
     */
    public void add(List<AddCardToWXCardPackage.WXCardItem> items, IWeCardHandler cardHandler) {
        // Each call replaces the stored handler and items, so a later response is reported with
        // the handler and items of the most recent add.
        this.cardHandler = cardHandler;
        this.items = items;

        AddCardToWXCardPackage.Req req = new AddCardToWXCardPackage.Req();
        req.cardArrary = items;

        api.registerApp(appId);
        api.sendReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other command types are ignored here.
        if (resp.getType() == ConstantsAPI.COMMAND_ADD_CARD_TO_WX_CARD_PACKAGE) {
            AddCardToWXCardPackage.Resp cardResp = (AddCardToWXCardPackage.Resp) resp;
            final WeCardResult.Result result;
            if (cardResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // 添加卡券成功
                result = WeCardResult.Result.Success;
            } else if (cardResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                // 用户拒绝授权
                result = WeCardResult.Result.Denied;
            } else if (cardResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                // 用户取消
                result = WeCardResult.Result.Cancelled;
            } else {
                // 其他情况
                result = WeCardResult.Result.Failed;
            }

            // With no handler, the mapped result is dropped. errCode and errStr are passed on
            // unchanged beside the mapped enum, which this method never sets to Timeout.
            if (cardHandler != null) {
                WeCardResult cardResult = new WeCardResult();
                cardResult.result = result;
                cardResult.items = items;
                cardResult.errCode = cardResp.errCode;
                cardResult.message = cardResp.errStr;
                cardHandler.onAddCardResult(cardResult);
            }
        }
    }
}
