/*
 * Refreshes the locally stored IM contact book with two chained requests: the teacher list first,
 * then the parent list. Each callback's onFinishResponse takes the response's "data" field, parses
 * it with Gson, and compares an MD5 of that raw string with the hash cached on the previous run.
 * Only when the hash differs does it clear and rewrite the matching ImDatabaseUtils tables and
 * drop recent-chat entries whose contact is gone; a 204 clears the tables and the cached hash
 * instead. The teacher callback's finally block starts the parent request. The parent callback's
 * finally block posts a sticky contacts-updated event and starts GetImOfflineMsgService, so
 * offline messages are matched against contact tables that have already been refreshed.
 */
package cn.alvarel.alvarel2bv3.service;

import android.app.IntentService;
import android.content.Intent;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ImRecentModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentModel;
import cn.alvarel.alvarel2bv3.response.StudentModel.StudentEntity;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.response.TeacherModel.TeacherEntity;
import cn.alvarel.alvarel2bv3.response.TeacherModel.TeacherEntity.GroupEntity;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.CacheUtils;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GetContactService extends IntentService {
    private boolean syncing = false;
    private boolean synced = false;

    /**
     * Filled from the parsed parent-list payload in loadParentList and written to the database
     * from there; the teacher step fills teachers the same way.
     */
    private List<StudentEntity> students = new ArrayList<>();
    private List<StudentEntity> movingStudents = new ArrayList<>();
    private List<TeacherEntity> teachers = new ArrayList<>();

    /**
     * Created when the service object is constructed, so runnables posted to it run on that
     * thread's looper, not in the callback that posts them.
     */
    Handler handler = new Handler();

    public GetContactService() {
        super("GetContactService");
    }

    /**
     * Starts only the teacher request; the parent request and the offline-message service follow
     * from the callbacks' finally blocks, so this one call drives the whole chain.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.log("getcontactservice start");
        loadTeacherList();
    }

    /**
     * Reached only from the teacher callback's finally block, so it runs whether or not the
     * teacher step succeeded or threw.
     */
    private void loadParentList() {
        ApiRequest.versionedRequest(this, "24/", "im/parent_list")
                .tag(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<StudentModel>>() {
                    @Override
                    public void onSuccess(BaseModel<StudentModel> data) {
                        handleStudentModel(data);
                    }

                    @Override
                    public void onFail(ws_ret error) {

                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        super.onNoData(error);
                    }

                    public void handleStudentModel(BaseModel<StudentModel> model) {

                    }

                    // The parent tables are rebuilt here from the raw body; the onSuccess path
                    // leads to an empty handler and writes nothing.
                    @Override
                    public void onFinishResponse(Response response) {
                        try {
                            if (response.code() == 200) {
                                // Only the "data" member is hashed and parsed, so changes
                                // elsewhere in the envelope do not trigger a rebuild.
                                String dataStr = new JSONObject(response.body().string()).optString("data");
                                Logger.log("stu data str = " + dataStr);
                                // The same string is parsed twice, once for the regular list and
                                // once for the moving list; both become the rows saved below.
                                students = OkHttpTask.getInstance()
                                        .getmGson().fromJson(dataStr, StudentModel.class).getList();
                                movingStudents = OkHttpTask.getInstance()
                                        .getmGson().fromJson(dataStr, StudentModel.class).getMoving_list();

                                // When no hash is stored yet, the fixed default is compared
                                // against a real MD5, so a first run rebuilds the tables.
                                String study_oldMd5 = CacheUtils.getString(GetContactService.this, "student_md5", "2");
                                String student_newMd5 = Utils.md5(dataStr);
                                Logger.log("old student md5 = " + study_oldMd5 + " new student md5 = " + student_newMd5);
                                // An empty new hash also forces a rebuild, because equality with a
                                // stored empty value must not be read as "unchanged".
                                if (TextUtils.isEmpty(student_newMd5) || !student_newMd5.equals(study_oldMd5)) {
                                    // The three tables are cleared before any save, so rows from
                                    // the old payload never mix with the new one.
                                    ImDatabaseUtils.clearStudents(GetContactService.this);
                                    ImDatabaseUtils.clearMovingStudents(GetContactService.this);
                                    ImDatabaseUtils.clearParentRelations(GetContactService.this);

                                    ImDatabaseUtils.saveStudents(GetContactService.this, students);
                                    ImDatabaseUtils.saveMovingStudents(GetContactService.this, movingStudents);

                                    for (StudentEntity student : students) {
                                        List<StudentEntity.ParentListEntity> parentList = student.getParent_list();
                                        int m = 0;
                                        // m follows the loop position, so parentList.get(m) is the
                                        // same entity being iterated; its identity, mobile and
                                        // user id are written back unchanged, and only the owning
                                        // student's id is new.
                                        for (StudentEntity.ParentListEntity parentListEntity : parentList) {
                                            parentListEntity.setStudent_id(student.getUser_id());
                                            parentListEntity.setIdentity(parentList.get(m).getIdentity());
                                            parentListEntity.setMobile(parentList.get(m).getMobile());
                                            parentListEntity.setUser_id(parentList.get(m).getUser_id());
                                            m = m + 1;
                                        }
                                        // Relations are saved one student at a time, after each
                                        // parent has been tagged with that student's id.
                                        ImDatabaseUtils.saveParentRelations(GetContactService.this, parentList);
                                    }

                                    // Moving students go through the same tagging, but a parent
                                    // who already passes isParentOfStudent keeps its existing
                                    // student id.
                                    for (StudentEntity student : movingStudents) {
                                        List<StudentEntity.ParentListEntity> parentList = student.getParent_list();
                                        int m = 0;
                                        for (StudentEntity.ParentListEntity parentListEntity : parentList) {
                                            // This check reads relations already saved in the loop
                                            // above, so a parent shared with a regular student
                                            // stays attached to that student.
                                            if (!ImDatabaseUtils.isParentOfStudent(GetContactService.this, parentListEntity.getUser_id() + "")) {
                                                parentListEntity.setStudent_id(student.getUser_id());
                                                parentListEntity.setIdentity(parentList.get(m).getIdentity());
                                                parentListEntity.setMobile(parentList.get(m).getMobile());
                                                parentListEntity.setUser_id(parentList.get(m).getUser_id());
                                            }
                                            m = m + 1;
                                        }
                                        ImDatabaseUtils.saveParentRelations(GetContactService.this, parentList);
                                    }

                                    // Any recent-chat row whose id and role no longer match a
                                    // stored contact is deleted, so the chat list cannot point at
                                    // removed people.
                                    List<ImRecentModel> recentModels = ImDatabaseUtils.getRecentList(GetContactService.this);
                                    for (int i = 0; i < recentModels.size(); i++) {
                                        if (!ImDatabaseUtils.containsUser(GetContactService.this, recentModels.get(i).getId(), recentModels.get(i).getRole() + "")) {
                                            ImDatabaseUtils.deleteRecent(GetContactService.this, recentModels.get(i).getId());
                                        }
                                    }
                                }
                                // The new hash is stored only after the tables are rewritten. If the
                                // rewrite throws, the next run with the same payload rebuilds them.
                                CacheUtils.putString(GetContactService.this, "student_md5", student_newMd5);
                            } else if (response.code() == 204) {
                                // The cached hash is set to empty, and the next 200 response then
                                // compares a real MD5 against it and rebuilds.
                                CacheUtils.putString(GetContactService.this, "student_md5", "");
                                ImDatabaseUtils.clearStudents(GetContactService.this);
                                ImDatabaseUtils.clearMovingStudents(GetContactService.this);
                                ImDatabaseUtils.clearParentRelations(GetContactService.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // This runs after a 200, a 204, any other code, or a caught exception,
                            // so listeners are told and offline messages are fetched in every
                            // case.
                            postContactsUpdatedEvent();
                            // startService goes through the handler, so the next service is
                            // started from the handler's thread rather than inside the network
                            // callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent msgIntent = new Intent(GetContactService.this, GetImOfflineMsgService.class);
                                    startService(msgIntent);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAfter() {

                    }
                });
    }

    /**
     * First step of the chain; its finally block calls loadParentList.
     */
    private void loadTeacherList() {
        ApiRequest.versionedRequest(this, "24/", "im/teacher_list")
                .tag(this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<TeacherModel>>() {
                    @Override
                    public void onSuccess(BaseModel<TeacherModel> data) {
                        handleTeacherModel(data);
                    }

                    @Override
                    public void onFail(ws_ret error) {

                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        super.onNoData(error);
                    }

                    public void handleTeacherModel(BaseModel<TeacherModel> model) {

                    }

                    // Same hash-guarded rebuild as the parent callback, but for teachers and their
                    // groups.
                    @Override
                    public void onFinishResponse(Response response) {
                        try {
                            if (response.code() == 200) {
                                String dataStr = new JSONObject(response.body().string()).optString("data");
                                Logger.log("teacher data str = " + dataStr);
                                // Assigning the parsed list to the field replaces it; the
                                // GroupEntity rows below are built from this list.
                                teachers = OkHttpTask.getInstance()
                                        .getmGson().fromJson(dataStr, TeacherModel.class).getList();
                                List<GroupEntity> groupList = new ArrayList<>();
                                // The default differs from the parent step's default, but both
                                // only matter before a hash has been stored.
                                String teacher_oldMd5 = CacheUtils.getString(GetContactService.this, "teacher_md5", "1");
                                String teacher_newMd5 = Utils.md5(dataStr);
                                Logger.log("old teacher md5 = " + teacher_oldMd5 + " new teacher md5 = " + teacher_newMd5);

                                if (TextUtils.isEmpty(teacher_newMd5) || !teacher_newMd5.equals(teacher_oldMd5)) {
                                    ImDatabaseUtils.clearTeachers(GetContactService.this);
                                    ImDatabaseUtils.clearTeacherGroups(GetContactService.this);

                                    ImDatabaseUtils.saveTeachers(GetContactService.this, teachers);

                                    // Teachers with a null group list are skipped; each group is
                                    // copied into a fresh GroupEntity holding only name, id and
                                    // type.
                                    for (int i = 0; i < teachers.size(); i++) {
                                        if (teachers.get(i).getGroup() != null) {
                                            for (int m = 0; m < teachers.get(i).getGroup().size(); m++) {
                                                TeacherModel.TeacherEntity.GroupEntity groupEntity = new TeacherModel.TeacherEntity.GroupEntity();
                                                groupEntity.setName(teachers.get(i).getGroup().get(m).getName());
                                                groupEntity.setId(teachers.get(i).getGroup().get(m).getId());
                                                groupEntity.setType(teachers.get(i).getGroup().get(m).getType());
                                                groupList.add(groupEntity);
                                            }
                                        }
                                    }

                                    // drop duplicate groups shared by several teachers
                                    Set<GroupEntity> groupEntitySet = new HashSet<>();
                                    // Duplicates are decided by GroupEntity's equals and hashCode,
                                    // and after the copy back groupList follows HashSet iteration
                                    // order, not teacher order.
                                    groupEntitySet.addAll(groupList);
                                    groupList.clear();
                                    for (GroupEntity groupEntity : groupEntitySet) {
                                        groupList.add(groupEntity);
                                    }

                                    ImDatabaseUtils.saveTeacherGroups(GetContactService.this, groupList);

                                    // Runs after the teacher and group tables are rewritten but
                                    // before the parent step, so a recent chat with a parent can
                                    // be judged against parent tables the parent step has not yet
                                    // refreshed.
                                    List<ImRecentModel> recentModels = ImDatabaseUtils.getRecentList(GetContactService.this);
                                    for (int i = 0; i < recentModels.size(); i++) {
                                        if (!ImDatabaseUtils.containsUser(GetContactService.this, recentModels.get(i).getId(), recentModels.get(i).getRole() + "")) {
                                            ImDatabaseUtils.deleteRecent(GetContactService.this, recentModels.get(i).getId());
                                        }
                                    }
                                }
                                // Stored only after the rewrite, as the student hash is.
                                CacheUtils.putString(GetContactService.this, "teacher_md5", teacher_newMd5);
                            } else if (response.code() == 204) {
                                // Clears both teacher tables and the cached hash, so a later
                                // non-empty list is always written in full.
                                CacheUtils.putString(GetContactService.this, "teacher_md5", "");
                                ImDatabaseUtils.clearTeachers(GetContactService.this);
                                ImDatabaseUtils.clearTeacherGroups(GetContactService.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Placed in finally so that a parse or database exception in the
                            // teacher step still lets the parent step run.
                            loadParentList();
                        }

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
    }

    /**
     * The bundle always carries is_show true, and the event is sticky, so a subscriber that
     * registers later still receives the last one posted.
     */
    private void postContactsUpdatedEvent() {
        Logger.log("get contacet service send event bus");
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_show", true);
        EventBus.getDefault().postSticky(new EventMessage(700002, bundle));
    }
}
