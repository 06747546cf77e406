/*
 * Downloads messages that arrived while the user was offline and files them into the local IM
 * database. The request carries the current user's id, school code and school token. Each entry in
 * the response's data.list is one conversation: sendtype 1 is a private chat with a sender stored
 * as role 1, and any other value is a group whose sid must be stored as role 2 or 3. A
 * conversation whose contact is not stored is skipped. For each accepted conversation the
 * recent-chat row gets its unread count raised by the number of records, or is inserted, and every
 * record is saved as an unread SocketMsgModel. Two events then report whether any conversation was
 * accepted.
 */
package cn.alvarel.alvarel2bv3.service;

import android.app.IntentService;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;

import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ImOfflineResponse;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.Utils;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetImOfflineMsgService extends IntentService {
    private String recId;
    private String schoolCode;
    private String token;

    public GetImOfflineMsgService() {
        super("GetImOfflineMsgService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log("get im offline msg");
        recId = Utils.getUserInfo(this).getUser_id() + "";
        schoolCode = Utils.getUserInfo(this).getSchool_code();
        token = Utils.getRelation(this).getSchool_token();
        ApiRequest.request(this, "/message/getofflineinfo.json")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("recid", recId)
                .addParams("school_code", schoolCode)
                .addParams("token", token)
                .addParams("uid", Utils.getUserInfo(this).getUser_id()+"")
                .build()
                .execute(new NormalCallBack<BaseModel<ImOfflineResponse>>() {
                    // A field of the callback object, so it starts at zero for every request; it
                    // counts accepted conversations, not individual messages.
                    private int newMessageCount = 0;

                    @Override
                    public void onSuccess(BaseModel<ImOfflineResponse> data) {
                        handleOfflineModel(data);
                    }

                    @Override
                    public void onFail(ws_ret error) {

                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        super.onNoData(error);

                    }

                    public void handleOfflineModel(BaseModel<ImOfflineResponse> model) {
                    }

                    @Override
                    public void onFinishResponse(Response response) {
                        // The response is handled here whatever the status code; only a 200 is
                        // parsed, and the events below are posted for every code.
                        super.onFinishResponse(response);
                        int code = response.code();
                        Logger.log("get offline code = " + code);
                        try {
                            if (200 == code) {
                                String offlineStr = response.body().string();
                                Logger.log("offline msg = " + offlineStr);
                                JSONObject jsonObject = new JSONObject(offlineStr);
                                // If data or list is missing, optJSONObject or optJSONArray
                                // returns null, the next call throws, and the catch below swallows
                                // it, leaving is_show false.
                                JSONArray array = jsonObject.optJSONObject("data").optJSONArray("list");
                                int listLen = array.length();
                                for (int i = 0; i < listLen; i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    int sendtype = object.optInt("sendtype");
                                    String sendId = object.optString("sendid");
                                    boolean isGroup = true;
                                    String studentId = object.optString("sid");
                                    int ptype = object.optInt("ptype");
                                    JSONArray recordArray = object.optJSONArray("record");
                                    // The role string passed to containsUser decides which contact
                                    // table must hold the id: 1 for a private sender, 2 or 3 for a
                                    // group.
                                    if (sendtype == 1) {
                                        isGroup = false;
                                        //判断数据库中存不存在这个人，如果不存在就不保存消息
                                        if (ImDatabaseUtils.containsUser(GetImOfflineMsgService.this, sendId,
                                                String.valueOf(1))) {
                                            if (ImDatabaseUtils.hasRecent(GetImOfflineMsgService.this, sendId)) {
                                                // The new unread count adds this conversation's
                                                // record count to the stored one; for example, 3
                                                // stored plus 2 records gives 5, stored as a string
                                                // with the current time.
                                                int unreadCount = ImDatabaseUtils.getUnreadCount(GetImOfflineMsgService.this, sendId) + recordArray.length();
                                                ImDatabaseUtils.updateRecent(GetImOfflineMsgService.this, sendId,
                                                        unreadCount + "", System.currentTimeMillis() + "");
                                            } else {
                                                // A first conversation with this sender starts its
                                                // unread count at the number of records.
                                                ImDatabaseUtils.insertRecent(GetImOfflineMsgService.this, sendId, 1,
                                                        recordArray.length(), System.currentTimeMillis() + "");
                                            }
                                            newMessageCount++;
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        //判断这个群在不在自己的数据库中，不在就不保存消息
                                        if (ImDatabaseUtils.containsUser(GetImOfflineMsgService.this, studentId,
                                                String.valueOf(2))
                                                ||
                                                ImDatabaseUtils.containsUser(GetImOfflineMsgService.this, studentId,
                                                        String.valueOf(3))) {
                                            // Group conversations are keyed by sid, not by the
                                            // sender id, so all senders in one group share a
                                            // single recent row.
                                            if (ImDatabaseUtils.hasRecent(GetImOfflineMsgService.this, studentId)) {
                                                int unreadCount = ImDatabaseUtils.getUnreadCount(GetImOfflineMsgService.this, studentId) + recordArray.length();
                                                ImDatabaseUtils.updateRecent(GetImOfflineMsgService.this, studentId,
                                                        unreadCount + "", System.currentTimeMillis() + "");
                                            } else {
                                                // The insert repeats the role checks to store the
                                                // role under which the group was found, trying role
                                                // 2 before role 3.
                                                if (ImDatabaseUtils.containsUser(GetImOfflineMsgService.this, studentId,
                                                        String.valueOf(2))) {
                                                    ImDatabaseUtils.insertRecent(GetImOfflineMsgService.this, studentId,
                                                            2, recordArray.length(),
                                                            System.currentTimeMillis() + "");
                                                } else if (ImDatabaseUtils.containsUser(GetImOfflineMsgService.this, studentId,
                                                        String.valueOf(3))) {
                                                    ImDatabaseUtils.insertRecent(GetImOfflineMsgService.this, studentId,
                                                            3, recordArray.length(), System.currentTimeMillis() + "");
                                                }
                                            }
                                            // Counted once per accepted group conversation,
                                            // however many records it holds.
                                            newMessageCount++;
                                        } else {
                                            continue;
                                        }
                                    }

                                    // Reached only for accepted conversations; the continue
                                    // statements above skip the record loop for unknown contacts.
                                    for (int m = 0; m < recordArray.length(); m++) {
                                        JSONObject recordObject = recordArray.optJSONObject(m);
                                        SocketMsgModel socketMsgModel = new SocketMsgModel();
                                        socketMsgModel.setContent(recordObject.optString("data"));
                                        socketMsgModel.setIs_frome_me(false);
                                        socketMsgModel.setIsPlay(false);
                                        socketMsgModel.setVoice_length(recordObject.optInt("voice_length"));
                                        // isGroup is false only for sendtype 1, so every other
                                        // sendtype is saved as a group message.
                                        socketMsgModel.setIs_group(isGroup ? 1 : 0);
                                        socketMsgModel.setMsg_id(recordObject.optString("msgid"));
                                        socketMsgModel.setMsg_type(recordObject.optInt("type"));
                                        socketMsgModel.setMsg_created(recordObject.optString("created"));
                                        socketMsgModel.setIs_resend(0);
                                        socketMsgModel.setMsg_send_success(1);
                                        socketMsgModel.setParent_type(ptype);
                                        socketMsgModel.setStudent_id(studentId);
                                        socketMsgModel.setSend_id(sendId);
                                        socketMsgModel.setSend_type(sendtype);
                                        socketMsgModel.setProgress(100);
                                        socketMsgModel.setReceive_id(Utils.getUserInfo(GetImOfflineMsgService.this).getUser_id() + "");
                                        // Only sendtype 2 sets other_id; a non-numeric sid throws
                                        // here, the outer catch ends the whole loop, and messages
                                        // saved before it stay in the database.
                                        if (sendtype == 2)
                                            socketMsgModel.setOther_id(Integer.parseInt(studentId));
                                        socketMsgModel.setIs_read(false);
                                        ImDatabaseUtils.saveMessage(GetImOfflineMsgService.this, socketMsgModel);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // is_show is true when at least one conversation was accepted, even if a
                        // later entry threw and cut processing short.
                        Bundle bundle = new Bundle();
                        if (newMessageCount > 0)
                            bundle.putBoolean("is_show", true);
                        else
                            bundle.putBoolean("is_show", false);
                        // Event 102 is a plain post, so only current subscribers see it; the
                        // sticky 700002 replaces the one posted by GetContactService, now with the
                        // actual is_show value.
                        EventBus.getDefault().post(new EventMessage(102, bundle));
                        EventBus.getDefault().postSticky(new EventMessage(700002, bundle));
                    }
                });
    }
}
