/*
 * Keeps the signed-in user's instant-messaging data in SQLite and reads it back. The data covers
 * contact lists of teachers, teacher groups, students, moving students and parent relations, plus
 * the recent-conversation list and chat messages. Each database method opens its database through
 * getDatabase, which names the file after the current user's id and school code, so each account
 * and school keeps its own data. Writers run inside a transaction that commits only when every
 * step in the try block finishes. Readers turn cursor rows into model objects. Exceptions thrown
 * inside those try blocks are printed, and the method then returns its default (empty string,
 * empty list, false, zero or a blank model); a null context skips the database work and returns
 * that default.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.db.DatabaseHelper;
import cn.alvarel.alvarel2bv3.response.ClassModel;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.response.ImRecentModel;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.response.StudentModel;
import cn.alvarel.alvarel2bv3.response.TeacherModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every member is static, so callers use the class directly and never make an instance. The only
 * shared state is the helper field below, which each database method replaces before use.
 */
public class ImDatabaseUtils {

    /**
     * Holds the helper from the most recent getDatabase call. It is reassigned on every call, so
     * it always matches the user and school that were current at that moment, never an earlier
     * account.
     */
    private static DatabaseHelper dbHelper;

    /**
     * One database file per user and school, so switching account or school opens separate data.
     * For user_id 42 and school_code "abc" the name is "alvarel_2b_db__42_abc".
     */
    private static String buildDbName(Context context) {
        return "alvarel_2b_db__" + Utils.getUserInfo(context).getUser_id() + "_" + Utils.getUserInfo(context).getSchool_code();
    }

    /**
     * Chooses a writable or readable handle from the helper for the current user's file. Because
     * the file name is rebuilt on each call, a login or school switch between two calls makes them
     * reach different files without any reset.
     */
    private static SQLiteDatabase getDatabase(Context context, boolean isWrite) {
        // buildDbName reads the user info twice per call. Both reads happen at call time, so the
        // name follows whatever user info is stored right now.
        dbHelper = DatabaseHelper.getInstance(context, buildDbName(context));
        return isWrite ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
    }


    /**
     * Adds one tacher_table row per teacher; it never clears the table first, so running it twice
     * without clearTeachers stores each teacher twice. Each teacher's groups are flattened into
     * two comma-joined text columns that getTeachers and getTeacherIdsInGroup later read back.
     */
    public static void saveTeachers(Context context, List<TeacherModel.TeacherEntity> teachers) {
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, true);
            // Taking all inserts in one transaction means an exception part-way through, for
            // example from a null list, rolls back every row of this call instead of leaving a
            // partial list.
            db.beginTransaction();

            try {

                for (TeacherModel.TeacherEntity teacher : teachers) {
                    // The signed-in user's own entry is skipped, so the teacher contact list never
                    // includes yourself. The id comes from the application singleton, not from the
                    // passed context.
                    if (K12Application.getInstance().getUserInfo().getUser_id() != teacher.getUser_id()) {
                        ContentValues values = new ContentValues();
                        values.put("name", teacher.getName());
                        values.put("first_letter", teacher.getFirst_letter());
                        values.put("avatar", teacher.getAvatar());
                        values.put("sex", Integer.valueOf(teacher.getSex()));
                        values.put("user_id", Integer.valueOf(teacher.getUser_id()));
                        values.put("teacher_id", Integer.valueOf(teacher.getTeacher_id()));
                        // Names and ids are built in parallel from the same group loop, so
                        // position n in t_group and position n in t_group_id always describe the
                        // same group.
                        StringBuilder groupName = new StringBuilder();
                        StringBuilder groupId = new StringBuilder();
                        for (TeacherModel.TeacherEntity.GroupEntity group : teacher.getGroup()) {
                            groupName.append(group.getName() + ",");
                            groupId.append(group.getId() + ",");
                        }
                        // Drops the trailing comma added by the loop: groups named "A" and "B"
                        // give "A,B,"; substring removes the last character and stores "A,B". With
                        // no groups the builder stays empty and "" is stored rather than a
                        // substring of length minus one.
                        values.put("t_group", !TextUtils.isEmpty(groupName.toString()) ? groupName.substring(0, groupName.length() - 1).toString() : "");
                        values.put("t_group_id", !TextUtils.isEmpty(groupId.toString()) ? groupId.substring(0, groupId.length() - 1).toString() : "");
                        // SQLiteDatabase.insert reports a failed row by returning -1 rather than
                        // throwing, so one rejected row does not stop the loop or roll back the
                        // others.
                        db.insert("tacher_table", null, values);
                    }

                }

                // Reached only when the loop finishes without an exception; without this mark,
                // endTransaction in finally rolls the whole batch back.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                // Runs on every path, so the transaction opened above is always closed and the
                // database is not left locked in a pending transaction.
                db.endTransaction();
            }
        }
    }

    /**
     * Looks up a teacher's display name by user id and returns the first match, or "" when there
     * is no row, the context is null or the query fails. The result is also written to the log.
     */
    public static String getTeacherName(Context context, String user_id) {
        String name = "";
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);

            try {
                // The id is bound as a parameter, so its text never becomes part of the SQL.
                cursor = db.rawQuery("select name from tacher_table where user_id = ?", new String[]{user_id});

                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Logger.log("getteachername = " + name);
        return name;
    }

    /**
     * Adds one student_table row per student without clearing old rows; pair it with clearStudents
     * to replace the list. Rows stored here feed getClasses, getStudentsByClassId, containsUser
     * type "2" and the student message queries.
     */
    public static void saveStudents(Context context, List<StudentModel.StudentEntity> students) {
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, true);
            db.beginTransaction();
            try {

                for (StudentModel.StudentEntity student : students) {
                    ContentValues values = new ContentValues();
                    values.put("name", student.getName());
                    values.put("avatar", student.getAvatar());
                    values.put("sex", Integer.valueOf(student.getSex()));
                    values.put("user_id", Integer.valueOf(student.getUser_id()));
                    values.put("class_name", student.getClass_name());
                    values.put("class_id", Integer.valueOf(student.getClass_id()));
                    db.insert("student_table", null, values);
                }
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                db.endTransaction();
            }
        }
    }

    /**
     * Same row layout as saveStudents but into moving_student_table, which getMovingClasses,
     * getStudentsByClassId with class type "2", containsUser type "3" and the moving-student
     * message queries read.
     */
    public static void saveMovingStudents(Context context, List<StudentModel.StudentEntity> students) {
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, true);
            db.beginTransaction();
            try {

                for (StudentModel.StudentEntity student : students) {
                    ContentValues values = new ContentValues();
                    values.put("name", student.getName());
                    values.put("avatar", student.getAvatar());
                    values.put("sex", Integer.valueOf(student.getSex()));
                    values.put("user_id", Integer.valueOf(student.getUser_id()));
                    values.put("class_name", student.getClass_name());
                    values.put("class_id", Integer.valueOf(student.getClass_id()));
                    db.insert("moving_student_table", null, values);
                }
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                db.endTransaction();
            }
        }
    }

    /**
     * Returns the first student_table name for the user id, or "" when there is no match, the
     * context is null or the query fails. Moving students are not searched here.
     */
    public static String getStudentName(Context context, String user_id) {
        String name = "";
        Cursor cursor = null;

        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);

            try {
                cursor = db.rawQuery("select name from student_table where user_id = ?", new String[]{user_id});

                if (cursor.moveToFirst()) {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Logger.log("getstudentname = " + name);

        return name;
    }

    /**
     * Reports whether any stu_parent_relation_table row has this parent user id, that is, whether
     * the parent is linked to at least one student saved through saveParentRelations.
     */
    public static boolean isParentOfStudent(Context context, String parent_user_id) {
        boolean isContains = false;
        Cursor cursor = null;

        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);


            try {
                cursor = db.rawQuery("select * from stu_parent_relation_table where parent_user_id = ?", new String[]{parent_user_id});
                // Only the row count matters; one or more matching rows gives true, zero gives
                // false.
                if (cursor != null && cursor.getCount() > 0) {
                    isContains = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isContains;
    }

    /**
     * Stores one row per parent and student pair, including identity and mobile, which
     * getParentPhoneLabels and getParentMobiles read back by student id. Old rows stay unless
     * clearParentRelations runs first.
     */
    public static void saveParentRelations(Context context, List<StudentModel.StudentEntity.ParentListEntity> parents) {
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, true);
            db.beginTransaction();
            try {

                for (StudentModel.StudentEntity.ParentListEntity parent : parents) {
                    ContentValues values = new ContentValues();
                    values.put("student_user_id", Integer.valueOf(parent.getStudent_id()));
                    values.put("parent_user_id", Integer.valueOf(parent.getUser_id()));
                    values.put("parent_identity", Integer.valueOf(parent.getIdentity()));
                    values.put("mobile", parent.getMobile());
                    db.insert("stu_parent_relation_table", null, values);
                }
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                db.endTransaction();
            }
        }

    }

    /**
     * A delete with a null where clause removes every row of the table. The other clear methods
     * below follow the same pattern for their own tables.
     */
    public static void clearParentRelations(Context context) {
        if (context != null) {

            SQLiteDatabase db = getDatabase(context, true);

            try {
                db.beginTransaction();
                // Removes all parent links at once, so isParentOfStudent returns false for
                // everyone until saveParentRelations runs again.
                db.delete("stu_parent_relation_table", null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }


    /**
     * Empties tacher_table; call it before saveTeachers to replace rather than append the teacher
     * list.
     */
    public static void clearTeachers(Context context) {

        if (context != null) {

            SQLiteDatabase db = getDatabase(context, true);

            try {
                db.beginTransaction();
                db.delete("tacher_table", null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

    }

    /**
     * Empties student_table, which also leaves getClasses with no classes to report.
     */
    public static void clearStudents(Context context) {

        if (context != null) {

            SQLiteDatabase db = getDatabase(context, true);

            try {
                db.beginTransaction();
                db.delete("student_table", null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Empties moving_student_table, which also leaves getMovingClasses empty.
     */
    public static void clearMovingStudents(Context context) {

        if (context != null) {

            SQLiteDatabase db = getDatabase(context, true);

            try {
                db.beginTransaction();
                db.delete("moving_student_table", null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Empties tea_group_table before saveTeacherGroups reloads the group list.
     */
    public static void clearTeacherGroups(Context context) {

        if (context != null) {

            SQLiteDatabase db = getDatabase(context, true);

            try {
                db.beginTransaction();
                db.delete("tea_group_table", null, null);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Checks whether a user id appears in one contact table picked by UserType: "1" searches
     * teachers, "2" students and "3" moving students. Any other value, including null, leaves the
     * result false without running a query.
     */
    public static boolean containsUser(Context context, String userId, String UserType) {
        boolean isContains = false;
        Cursor cursor = null;
        if (context != null) {

            SQLiteDatabase db = getDatabase(context, false);

            try {
                // The type is compared as text, so the caller must pass "1", "2" or "3" exactly; "
                // 1" or "01" matches nothing.
                if (String.valueOf(1).equals(UserType)) {
                    cursor = db.rawQuery("select * from tacher_table where user_id = ?", new String[]{userId});
                    // getCount is read before the null test. If rawQuery ever returned null here,
                    // the resulting exception would be caught below and the result would stay
                    // false.
                    Logger.log("isContainsTable teacher cursor size = " + cursor.getCount());
                    if (cursor != null && cursor.getCount() != 0) {
                        isContains = true;
                    }
                } else if (String.valueOf(2).equals(UserType)) {
                    cursor = db.rawQuery("select * from student_table where user_id = ?", new String[]{userId});
                    Logger.log("isContainsTable student cursor size = " + cursor.getCount());
                    if (cursor != null && cursor.getCount() != 0) {
                        isContains = true;
                    }
                } else if (String.valueOf(3).equals(UserType)) {
                    cursor = db.rawQuery("select * from moving_student_table where user_id = ?", new String[]{userId});
                    Logger.log("isContainsTable student cursor size = " + cursor.getCount());
                    if (cursor != null && cursor.getCount() != 0) {
                        isContains = true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return isContains;
    }

    /**
     * Stores each group's name, id and type. The type column is what getTeacherGroups later sorts
     * on, so it must be present for the order to hold.
     */
    public static void saveTeacherGroups(Context context, List<TeacherModel.TeacherEntity.GroupEntity> groups) {

        if (context != null) {

            SQLiteDatabase db = getDatabase(context, true);
            db.beginTransaction();

            try {
                for (TeacherModel.TeacherEntity.GroupEntity group : groups) {
                    ContentValues values = new ContentValues();
                    values.put("group_name", group.getName());
                    values.put("group_id", group.getId());
                    values.put("group_type", group.getType());
                    db.insert("tea_group_table", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Rebuilds teacher models from tacher_table in row order. Group data comes back as the joined
     * id and name strings, not as group objects, so callers split them as getTeacherIdsInGroup
     * does.
     */
    public static List<TeacherModel.TeacherEntity> getTeachers(Context context) {
        List<TeacherModel.TeacherEntity> teachers = new ArrayList<>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);
            try {
                cursor = db.rawQuery("select * from tacher_table", null);


                // The count check skips the loop for an empty table. moveToNext starts before the
                // first row, so no moveToFirst is needed.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        TeacherModel.TeacherEntity teacher = new TeacherModel.TeacherEntity();
                        teacher.setName(cursor.getString(cursor.getColumnIndex("name")));
                        teacher.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                        teacher.setFirst_letter(cursor.getString(cursor.getColumnIndex("first_letter")));
                        // sex and user_id are read as text and parsed. If a parse throws, the
                        // exception is caught below and the list holds only the teachers read
                        // before that row.
                        teacher.setSex(Integer.parseInt(cursor.getString(cursor.getColumnIndex("sex"))));
                        teacher.setUser_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_id"))));
                        teacher.setTeacher_id(cursor.getInt(cursor.getColumnIndex("teacher_id")));
                        teacher.setGroupIdStr(cursor.getString(cursor.getColumnIndex("t_group_id")));
                        teacher.setGroupNameStr(cursor.getString(cursor.getColumnIndex("t_group")));
                        // Every loaded teacher starts unselected, so selection marks from an
                        // earlier screen do not carry over.
                        teacher.setIsChecked(false);
                        teachers.add(teacher);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        return teachers;
    }

    /**
     * Builds the class list from saved students: one entry per distinct class_id, ordered by the
     * id column. For rows with classes 5, 5 and 9, two entries result, one for class 5 and one for
     * class 9.
     */
    public static List<ClassModel> getClasses(Context context) {
        List<ClassModel> classListEntityList = new ArrayList<>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);

            try {
                // With GROUP BY, SQLite takes class_name from one row of each group. The name is
                // consistent only if every student of a class was saved with the same class name.
                cursor = db.rawQuery("select class_id,class_name from student_table group by class_id order by id  ", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ClassModel entity = new ClassModel();
                        entity.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
                        entity.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
                        // Type "1" marks a regular class. getStudentsByClassId uses this value to
                        // choose student_table when the class is opened.
                        entity.setClassType("1");
                        classListEntityList.add(entity);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return classListEntityList;
    }

    /**
     * Same as getClasses but over moving_student_table, so the two lists come from separate
     * student sets.
     */
    public static List<ClassModel> getMovingClasses(Context context) {
        List<ClassModel> classListEntityList = new ArrayList<>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);

            try {
                cursor = db.rawQuery("select class_id,class_name from moving_student_table group by class_id order by id  ", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ClassModel entity = new ClassModel();
                        entity.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
                        entity.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
                        // Type "2" sends a later getStudentsByClassId call to
                        // moving_student_table.
                        entity.setClassType("2");
                        classListEntityList.add(entity);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return classListEntityList;
    }

    /**
     * Lists the students of one class as selectable contacts. The class_type value from getClasses
     * or getMovingClasses chooses the table: "1" for student_table, "2" for moving_student_table;
     * any other value returns an empty list.
     */
    public static List<ImParentModel.ParentModel> getStudentsByClassId(Context context, String class_id, String class_type) {
        List<ImParentModel.ParentModel> studentList = new ArrayList<>();
        Cursor cursor = null;
        if (context != null) {

            SQLiteDatabase db = getDatabase(context, false);
            try {
                // A null class_type throws here; the exception is caught below and an empty list
                // is returned.
                if (class_type.equals("1")) {
                    cursor = db.rawQuery("select * from student_table where class_id = ?", new String[]{class_id});
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ImParentModel.ParentModel student = new ImParentModel.ParentModel();
                            student.setIsChecked(false);
                            student.setName(cursor.getString(cursor.getColumnIndex("name")));
                            student.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                            student.setId(cursor.getString(cursor.getColumnIndex("user_id")));
                            student.setAvartar(cursor.getString(cursor.getColumnIndex("avatar")));
                            studentList.add(student);
                        }
                    }
                } else if (class_type.equals("2")) {
                    cursor = db.rawQuery("select * from moving_student_table where class_id = ?", new String[]{class_id});
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ImParentModel.ParentModel student = new ImParentModel.ParentModel();
                            student.setIsChecked(false);
                            student.setName(cursor.getString(cursor.getColumnIndex("name")));
                            student.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                            student.setId(cursor.getString(cursor.getColumnIndex("user_id")));
                            student.setAvartar(cursor.getString(cursor.getColumnIndex("avatar")));
                            studentList.add(student);
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }


        }
        Logger.log("getStuByClassId students size = " + studentList.size());
        return studentList;
    }

    /**
     * Returns every saved teacher group as an unselected group model. The group type is used only
     * for ordering and is not copied into the returned models.
     */
    public static List<TeacherModel.TeacherEntity.GroupEntity> getTeacherGroups(Context context) {
        List<TeacherModel.TeacherEntity.GroupEntity> groups = new ArrayList<>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);
            try {


                // Sorts by group_type ascending, then group_id, so all groups of a lower type come
                // first. For types 2, 1, 1 with ids 8, 4, 3, the order is (1,3), (1,4), (2,8).
                // group_id is sorted by the column's stored type.
                cursor = db.rawQuery("select * from tea_group_table order by group_type asc , group_id", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        TeacherModel.TeacherEntity.GroupEntity group = new TeacherModel.TeacherEntity.GroupEntity();
                        group.setIsChecked(false);
                        group.setName(cursor.getString(cursor.getColumnIndex("group_name")));
                        group.setId(cursor.getString(cursor.getColumnIndex("group_id")));
                        groups.add(group);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return groups;
    }

    /**
     * Finds the user ids of teachers belonging to a group by scanning every saved teacher and
     * splitting the comma-joined t_group_id string. There is no SQL filter, so the cost grows with
     * the number of teachers.
     */
    public static List<String> getTeacherIdsInGroup(Context context, String groupId) {
        List<String> teacherIds = new ArrayList<>();
        List<TeacherModel.TeacherEntity> teachers = getTeachers(context);
        for (TeacherModel.TeacherEntity teacher : teachers) {
            Logger.log("teacher groupids = " + teacher.getGroupIdStr());
            // Splitting "3,17" gives ["3","17"]. Matching is on whole list elements, so groupId
            // "7" does not match "17" the way a substring test would.
            List<String> groupIds = Arrays.asList(teacher.getGroupIdStr().split(","));
            if (!groupIds.isEmpty()) {
                for (int i = 0; i < groupIds.size(); i++) {
                    // The break stops after the first hit, so each teacher is added at most once
                    // even if the group id appears twice in the string.
                    if (groupId.equals(groupIds.get(i))) {
                        teacherIds.add(String.valueOf(teacher.getUser_id()));
                        break;
                    }
                }
            }

        }


        return teacherIds;
    }

    /**
     * Adds a recent-conversation row without checking for one with the same other_id. Calling
     * hasRecent first and then this or updateRecent avoids duplicate rows, unless the table's own
     * constraints reject them, in which case insert returns -1.
     */
    public static void insertRecent(Context context, String id, int personType, int unReadCount, String date) {
        if (context != null) {

            SQLiteDatabase db = getDatabase(context, true);

            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("other_id", id);
                values.put("created", date);
                values.put("unread_count", unReadCount);
                values.put("person_type", personType);
                db.insert("recent_communcation_table", null, values);

                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        }
    }

    // Reports true unless the query ran and found no matching row.
    public static boolean hasRecent(Context context, String id) {
        boolean has = true;
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);
            try {
                cursor = db.rawQuery("select * from recent_communcation_table where other_id = ?", new String[]{id});
                if (cursor == null || cursor.getCount() == 0) {
                    has = false;
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return has;
    }

    /**
     * Sets the unread count and timestamp of every recent row whose other_id matches. If no row
     * matches, nothing changes and no row is created.
     */
    public static void updateRecent(Context context, String id, String unReadCount, String date) {
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, true);

            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("unread_count", unReadCount);
                values.put("created", date);
                // The count is stored as the given text. getUnreadCount later reads it with
                // getInt, so a value that is not numeric reads back as a number chosen by SQLite's
                // conversion, not as an error.
                db.update("recent_communcation_table", values, "other_id =? ", new String[]{id});
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Deletes all recent rows for this other_id. Its messages stay in msg_table, but the message
     * queries join through recent_communcation_table, so they return nothing for this contact
     * until a recent row exists again.
     */
    public static void deleteRecent(Context context, String id) {
        if (context != null) {

            SQLiteDatabase db = getDatabase(context, true);

            try {
                db.beginTransaction();
                // execSQL with bind arguments keeps the id out of the SQL text.
                db.execSQL("delete from recent_communcation_table where other_id = ?", new String[]{id});
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Reads every recent-conversation row, newest created value first, into models with role,
     * date, id and unread count. The ordering is done on the created column as stored.
     */
    public static List<ImRecentModel> getRecentList(Context context) {
        List<ImRecentModel> recentList = new ArrayList<>();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);
            try {
                // Descending order on created means a conversation moves to the top whenever
                // updateRecent or insertRecent writes a later value.
                cursor = db.rawQuery("select * from recent_communcation_table order by created desc", null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ImRecentModel recent = new ImRecentModel();
                        recent.setRole(cursor.getInt(cursor.getColumnIndex("person_type")));
                        recent.setDate(cursor.getString(cursor.getColumnIndex("created")));
                        recent.setId(cursor.getString(cursor.getColumnIndex("other_id")));
                        recent.setUnReadCount(cursor.getString(cursor.getColumnIndex("unread_count")));
                        recentList.add(recent);
                        Logger.log("recent id = " + recent.getId());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return recentList;
    }


    /**
     * Returns the unread count of the first recent row for this id, or 0 when there is no row, the
     * context is null or the query fails.
     */
    public static int getUnreadCount(Context context, String id) {
        int unreadCount = 0;
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);
            try {
                cursor = db.rawQuery("select unread_count from recent_communcation_table where other_id = ? ", new String[]{id});
                // The count check and moveToFirst together make sure a row exists before reading;
                // with duplicate rows only the first one counts.
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return unreadCount;
    }


    /**
     * Writes one chat message row from the model. The is_read flag is stored as 1 or 0, the form
     * that the message readers later compare against "1".
     */
    public static void saveMessage(Context context, SocketMsgModel msg) {
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, true);
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("msg_id", msg.getMsg_id());
                values.put("content", msg.getContent());
                values.put("msg_created", msg.getMsg_created());
                values.put("is_group", msg.getIs_group());
                values.put("is_resend", msg.getIs_resend());
                values.put("parent_type", msg.getParent_type());
                values.put("receive_id", msg.getReceive_id());
                values.put("send_id", msg.getSend_id());
                values.put("msg_send_success", msg.getMsg_send_success());
                values.put("send_type", msg.getSend_type());
                values.put("student_id", msg.getStudent_id());
                values.put("msg_type", msg.getMsg_type());
                values.put("other_id", msg.getOther_id());
                values.put("voice_length", msg.getVoice_length());
                // A boolean is turned into 1 or 0 by hand; the readers treat only "1" as read, so
                // any other stored value counts as unread.
                if (msg.is_read()) {
                    values.put("is_read", 1);
                } else {
                    values.put("is_read", 0);
                }

                db.insert("msg_table", null, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        }
    }


    /**
     * Returns the newest message between self_id and a teacher, with the teacher's name, sex and
     * avatar. It only finds messages when the teacher has a recent-conversation row. With no
     * match, a blank model is returned, never null.
     */
    public static SocketMsgModel getLatestTeacherMessage(Context context, String self_id, String other_id) {
        SocketMsgModel lastMessage = new SocketMsgModel();
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);
            try {
                // msg_table is joined with no ON clause, so the teacher row reached through recent
                // is paired with every message. Only the WHERE clause picks messages: those sent
                // from other to self or from self to other, created before the current time in
                // milliseconds passed as text. The newest is kept by sorting descending with limit
                // 1.
                cursor = db.rawQuery("select name , sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type , msg.send_id , msg.send_type , " +
                        "msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success " +
                        " , msg.voice_length " +
                        "from " +
                        " tacher_table as teacher " +
                        "join recent_communcation_table as recent " +
                        "on recent.other_id = teacher.user_id " +
                        "join msg_table as msg " +
                        "where ((msg.receive_id = ? and msg.send_id = ? ) or (msg.receive_id = ? and msg.send_id = ?)) " +
                        "and (msg.msg_created < ?) " +
                        "and recent.other_id = ? " +
                        "order by msg.msg_created desc limit 1", new String[]{self_id, other_id, other_id, self_id, String.valueOf(System.currentTimeMillis()), other_id});
                // No null check on the cursor: if it were null, the exception would be caught and
                // the blank model returned.
                if (cursor.moveToFirst()) {
                    lastMessage = new SocketMsgModel();
                    lastMessage.setName(cursor.getString(cursor.getColumnIndex("name")));
                    lastMessage.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                    lastMessage.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                    lastMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    lastMessage.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                    lastMessage.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                    lastMessage.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                    lastMessage.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                    lastMessage.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                    lastMessage.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                    lastMessage.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    lastMessage.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                    lastMessage.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                    lastMessage.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                    // Person type 1 marks a teacher conversation; the student readers set 2.
                    lastMessage.setPersonType(1);
                    // For teacher chats the message counts as mine when its send_id equals
                    // self_id.
                    if (self_id.equals(cursor.getString(cursor.getColumnIndex("send_id")))) {
                        lastMessage.setIs_frome_me(true);
                    } else {

                        lastMessage.setIs_frome_me(false);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return lastMessage;

    }


    /**
     * Loads one page of up to 10 teacher-chat messages created before maxDate and returns them
     * oldest first. To page back, pass the msg_created of the oldest message already shown as the
     * next maxDate.
     */
    public static List<SocketMsgModel> getTeacherMessages(Context context, String self_id, String other_id, String maxDate) {
        List<SocketMsgModel> messages = new ArrayList<>();
        Cursor cursor = null;
        if (context != null) {

            SQLiteDatabase db = getDatabase(context, false);
            try {
                cursor = db.rawQuery("select name , sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type , msg.send_id , msg.send_type , " +
                        "msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success " +
                        ",msg.voice_length , msg.is_read " +
                        "from " +
                        " tacher_table as teacher " +
                        "join recent_communcation_table as recent " +
                        "on recent.other_id = teacher.user_id " +
                        "join msg_table as msg " +
                        "where ((msg.receive_id = ? and msg.send_id = ? ) or (msg.receive_id = ? and msg.send_id = ?)) " +
                        "and (msg.msg_created < ?) " +
                        "and recent.other_id = ? " +
                        "order by msg.msg_created desc limit 10", new String[]{self_id, other_id, other_id, self_id, maxDate, other_id});
                // Each row is turned into a model marked as sent (progress 100) with its voice
                // length and read flag, then put at the front of the list.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        SocketMsgModel lastMessage = new SocketMsgModel();
                        lastMessage.setName(cursor.getString(cursor.getColumnIndex("name")));
                        lastMessage.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                        lastMessage.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                        lastMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        lastMessage.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                        lastMessage.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                        lastMessage.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                        lastMessage.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                        lastMessage.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                        lastMessage.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                        lastMessage.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                        lastMessage.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                        lastMessage.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                        lastMessage.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                        if (self_id.equals(cursor.getString(cursor.getColumnIndex("send_id")))) {
                            lastMessage.setIs_frome_me(true);
                        } else {

                            lastMessage.setIs_frome_me(false);
                        }
                        lastMessage.setVoice_length(cursor.getInt(cursor.getColumnIndex("voice_length")));
                        lastMessage.setPersonType(1);
                        lastMessage.setProgress(100);
                        // is_read is compared as the text "1", matching the 1 that saveMessage and
                        // markMessageRead store.
                        if ("1".equals(cursor.getString(cursor.getColumnIndex("is_read")))) {
                            lastMessage.setIs_read(true);
                        } else {
                            lastMessage.setIs_read(false);
                        }
                        // The query returns newest first. Inserting each row at index 0 reverses
                        // that: rows created 50, 40, 30 end up as [30, 40, 50], the order a chat
                        // view shows from top to bottom.
                        messages.add(0, lastMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return messages;
    }


    /**
     * Like getLatestTeacherMessage but for a student contact. Messages are tied to the student
     * through msg.student_id, and a message counts as mine by its other_id, not its send_id. With
     * no match, a blank model is returned, never null.
     */
    public static SocketMsgModel getLatestStudentMessage(Context context, String self_id, String other_id) {
        SocketMsgModel lastMessage = new SocketMsgModel();
        Cursor cursor = null;

        if (context != null) {

            SQLiteDatabase db = getDatabase(context, false);
            try {
                // Bindings are self, other, other, self, so the WHERE clause accepts a message
                // whose other_id is self and receive_id is other, or the reverse. Results are also
                // limited to rows whose student_id is the contact's user_id and that were created
                // before the current time.
                cursor = db.rawQuery("select name ,sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type ,  msg.send_id ," +
                        " msg.send_type , msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success , msg.other_id , " +
                        " msg.voice_length from " +
                        " student_table as student " +
                        "join recent_communcation_table as recent " +
                        "on recent.other_id = student.user_id " +
                        "join msg_table as msg " +
                        "on msg.student_id = student.user_id " +
                        " where ((msg.other_id = ? and msg.receive_id = ? ) or (msg.other_id = ? and msg.receive_id = ? )) and (msg.msg_created < ?)" +
                        " and recent.other_id = ? " +
                        " order by msg.msg_created desc limit 1", new String[]{self_id, other_id, other_id, self_id, String.valueOf(System.currentTimeMillis()), other_id});
                if (cursor.moveToFirst()) {
                    lastMessage = new SocketMsgModel();
                    lastMessage.setName(cursor.getString(cursor.getColumnIndex("name")));
                    lastMessage.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                    lastMessage.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                    lastMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    lastMessage.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                    lastMessage.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                    lastMessage.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                    lastMessage.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                    lastMessage.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                    lastMessage.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                    lastMessage.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    lastMessage.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                    lastMessage.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                    lastMessage.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                    // other_id is read with getInt here, but compared as text just below, so both
                    // views of the same column are used.
                    lastMessage.setOther_id(cursor.getInt(cursor.getColumnIndex("other_id")));
                    lastMessage.setPersonType(2);
                    // When the message's other_id equals self_id, this side is the sender.
                    if (self_id.equals(cursor.getString(cursor.getColumnIndex("other_id")))) {
                        lastMessage.setIs_frome_me(true);
                    } else {
                        lastMessage.setIs_frome_me(false);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return lastMessage;


    }

    /**
     * Same query and mapping as getLatestStudentMessage, but over moving_student_table, so only
     * moving students' conversations are searched.
     */
    public static SocketMsgModel getLatestMovingStudentMessage(Context context, String self_id, String other_id) {
        SocketMsgModel lastMessage = new SocketMsgModel();
        Cursor cursor = null;

        if (context != null) {

            SQLiteDatabase db = getDatabase(context, false);
            try {
                cursor = db.rawQuery("select name ,sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type ,  msg.send_id ," +
                        " msg.send_type , msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success , msg.other_id , " +
                        " msg.voice_length from " +
                        " moving_student_table as student " +
                        "join recent_communcation_table as recent " +
                        "on recent.other_id = student.user_id " +
                        "join msg_table as msg " +
                        "on msg.student_id = student.user_id " +
                        " where ((msg.other_id = ? and msg.receive_id = ? ) or (msg.other_id = ? and msg.receive_id = ? )) and (msg.msg_created < ?)" +
                        " and recent.other_id = ? " +
                        " order by msg.msg_created desc limit 1", new String[]{self_id, other_id, other_id, self_id, String.valueOf(System.currentTimeMillis()), other_id});
                if (cursor.moveToFirst()) {
                    lastMessage = new SocketMsgModel();
                    lastMessage.setName(cursor.getString(cursor.getColumnIndex("name")));
                    lastMessage.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                    lastMessage.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                    lastMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    lastMessage.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                    lastMessage.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                    lastMessage.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                    lastMessage.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                    lastMessage.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                    lastMessage.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                    lastMessage.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    lastMessage.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                    lastMessage.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                    lastMessage.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                    lastMessage.setOther_id(cursor.getInt(cursor.getColumnIndex("other_id")));
                    lastMessage.setPersonType(2);
                    if (self_id.equals(cursor.getString(cursor.getColumnIndex("other_id")))) {
                        lastMessage.setIs_frome_me(true);
                    } else {
                        lastMessage.setIs_frome_me(false);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return lastMessage;


    }

    /**
     * Pages up to 10 messages with a regular student, oldest first, created before maxDate, using
     * the same paging rule as getTeacherMessages.
     */
    public static List<SocketMsgModel> getStudentMessages(Context context, String self_id, String other_id, String maxDate) {
        List<SocketMsgModel> messages = new ArrayList<>();
        Cursor cursor = null;
        if (context != null) {

            SQLiteDatabase db = getDatabase(context, false);
            try {
                // The bindings here are other, self, self, other, the reverse of
                // getLatestStudentMessage. The OR clause accepts the same two directions either
                // way, so the matched messages are the same set.
                cursor = db.rawQuery("select name ,sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type ,  msg.send_id ," +
                        " msg.send_type , msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success , msg.other_id , " +
                        "msg.voice_length ," +
                        "msg.is_read " +
                        "from " +
                        " student_table as student " +
                        "join recent_communcation_table as recent " +
                        "on recent.other_id = student.user_id " +
                        "join msg_table as msg " +
                        "on msg.student_id = student.user_id " +
                        " where ((msg.other_id = ? and msg.receive_id = ? ) or (msg.other_id = ? and msg.receive_id = ? )) and (msg.msg_created < ?)" +
                        " and recent.other_id = ? " +
                        " order by msg.msg_created desc limit 10", new String[]{other_id, self_id, self_id, other_id, maxDate, other_id});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        SocketMsgModel lastMessage = new SocketMsgModel();
                        lastMessage.setName(cursor.getString(cursor.getColumnIndex("name")));
                        lastMessage.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                        lastMessage.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                        lastMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        lastMessage.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                        lastMessage.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                        lastMessage.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                        lastMessage.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                        lastMessage.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                        lastMessage.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                        lastMessage.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                        lastMessage.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                        lastMessage.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                        lastMessage.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                        lastMessage.setOther_id(cursor.getInt(cursor.getColumnIndex("other_id")));
                        lastMessage.setPersonType(2);
                        lastMessage.setVoice_length(cursor.getInt(cursor.getColumnIndex("voice_length")));
                        if (self_id.equals(cursor.getString(cursor.getColumnIndex("other_id")))) {
                            lastMessage.setIs_frome_me(true);
                        } else {

                            lastMessage.setIs_frome_me(false);
                        }

                        if ("1".equals(cursor.getString(cursor.getColumnIndex("is_read")))) {
                            lastMessage.setIs_read(true);
                        } else {
                            lastMessage.setIs_read(false);
                        }
                        lastMessage.setProgress(100);
                        // Put at the front so the newest-first query becomes an oldest-first list,
                        // as in getTeacherMessages.
                        messages.add(0, lastMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return messages;
    }

    /**
     * Moving-student version of getStudentMessages: same bindings, paging and mapping, but the
     * contact row comes from moving_student_table.
     */
    public static List<SocketMsgModel> getMovingStudentMessages(Context context, String self_id, String other_id, String maxDate) {
        List<SocketMsgModel> messages = new ArrayList<>();
        Cursor cursor = null;
        if (context != null) {

            SQLiteDatabase db = getDatabase(context, false);
            try {
                cursor = db.rawQuery("select name ,sex , avatar , msg.content , msg.is_group , msg.msg_id , msg.parent_type ,  msg.send_id ," +
                        " msg.send_type , msg.student_id , msg.msg_type , msg.msg_created , msg.is_resend , msg.msg_send_success , msg.other_id , " +
                        "msg.voice_length ," +
                        "msg.is_read " +
                        "from " +
                        " moving_student_table as student " +
                        "join recent_communcation_table as recent " +
                        "on recent.other_id = student.user_id " +
                        "join msg_table as msg " +
                        "on msg.student_id = student.user_id " +
                        " where ((msg.other_id = ? and msg.receive_id = ? ) or (msg.other_id = ? and msg.receive_id = ? )) and (msg.msg_created < ?)" +
                        " and recent.other_id = ? " +
                        " order by msg.msg_created desc limit 10", new String[]{other_id, self_id, self_id, other_id, maxDate, other_id});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        SocketMsgModel lastMessage = new SocketMsgModel();
                        lastMessage.setName(cursor.getString(cursor.getColumnIndex("name")));
                        lastMessage.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                        lastMessage.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                        lastMessage.setContent(cursor.getString(cursor.getColumnIndex("content")));
                        lastMessage.setIs_group(cursor.getInt(cursor.getColumnIndex("is_group")));
                        lastMessage.setMsg_id(cursor.getString(cursor.getColumnIndex("msg_id")));
                        lastMessage.setParent_type(cursor.getInt(cursor.getColumnIndex("parent_type")));
                        lastMessage.setSend_id(cursor.getString(cursor.getColumnIndex("send_id")));
                        lastMessage.setSend_type(cursor.getInt(cursor.getColumnIndex("send_type")));
                        lastMessage.setStudent_id(cursor.getString(cursor.getColumnIndex("student_id")));
                        lastMessage.setMsg_type(cursor.getInt(cursor.getColumnIndex("msg_type")));
                        lastMessage.setMsg_created(cursor.getString(cursor.getColumnIndex("msg_created")));
                        lastMessage.setIs_resend(cursor.getInt(cursor.getColumnIndex("is_resend")));
                        lastMessage.setMsg_send_success(cursor.getInt(cursor.getColumnIndex("msg_send_success")));
                        lastMessage.setOther_id(cursor.getInt(cursor.getColumnIndex("other_id")));
                        lastMessage.setPersonType(2);
                        lastMessage.setVoice_length(cursor.getInt(cursor.getColumnIndex("voice_length")));
                        if (self_id.equals(cursor.getString(cursor.getColumnIndex("other_id")))) {
                            lastMessage.setIs_frome_me(true);
                        } else {
                            lastMessage.setIs_frome_me(false);
                        }

                        if ("1".equals(cursor.getString(cursor.getColumnIndex("is_read")))) {
                            lastMessage.setIs_read(true);
                        } else {
                            lastMessage.setIs_read(false);
                        }
                        lastMessage.setProgress(100);
                        messages.add(0, lastMessage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return messages;
    }

    /**
     * Builds "label：mobile" strings for each parent row of a student. The label is father (爸爸) for
     * identity "1", mother (妈妈) for "2" and relative (亲属) otherwise. When number is 0 every row is
     * kept; any other value drops rows whose mobile is null or empty.
     */
    public static List<String> getParentPhoneLabels(Context context, String id, int number) {
        List<String> phoneWithLabelList = new ArrayList<>();
        if (context != null) {
            Cursor cursor = null;
            SQLiteDatabase db = getDatabase(context, false);
            try {
                cursor = db.rawQuery("select parent_identity , mobile from stu_parent_relation_table where student_user_id = ?", new String[]{id});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        StringBuilder builder = new StringBuilder();
                        // Identity is read as text, so a stored 1 and the text "1" both give the
                        // father label, while an unexpected value falls through to the relative
                        // label.
                        if ("1".equals(cursor.getString(cursor.getColumnIndex("parent_identity")))) {
                            builder.append("爸爸：");
                        } else if ("2".equals(cursor.getString(cursor.getColumnIndex("parent_identity")))) {
                            builder.append("妈妈：");
                        } else {
                            builder.append("亲属：");
                        }
                        // StringBuilder appends a null String as "null", so with number 0 a parent
                        // without a mobile yields a label such as "爸爸：null".
                        builder.append(cursor.getString(cursor.getColumnIndex("mobile")));
                        // number only switches between keeping all rows (0) and keeping rows with
                        // a mobile (anything else); its size is not used as a limit.
                        if (number == 0) {
                            phoneWithLabelList.add(builder.toString());
                        } else {
                            if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("mobile")))) {
                                phoneWithLabelList.add(builder.toString());
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return phoneWithLabelList;
    }

    /**
     * Returns the bare mobile numbers of a student's parents in row order, skipping null or empty
     * values, so the result may be shorter than the number of parents.
     */
    public static List<String> getParentMobiles(Context context, String id) {
        List<String> mobileList = new ArrayList<>();
        if (context != null) {
            Cursor cursor = null;
            SQLiteDatabase db = getDatabase(context, false);
            try {
                cursor = db.rawQuery("select mobile from stu_parent_relation_table where student_user_id = ?", new String[]{id});
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {

                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("mobile")))) {
                            mobileList.add(cursor.getString(cursor.getColumnIndex("mobile")));
                        }


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return mobileList;
    }


    /**
     * Sets msg_send_success on every row with this msg_id. resendUnsentMessages treats a value of
     * 0 here as not yet sent.
     */
    public static void updateMessageSendSuccess(Context context, String msgId, int isSendSuccess) {
        if (context != null) {

            SQLiteDatabase db = getDatabase(context, true);

            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("msg_send_success", isSendSuccess);
                // A msg_id that matches no row changes nothing and raises no error.
                db.update("msg_table", values, "msg_id =? ", new String[]{msgId});
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                db.endTransaction();
            }


        }
    }

    /**
     * Sets the is_resend flag on the message rows with this msg_id; each call is its own
     * transaction.
     */
    public static void updateMessageResend(Context context, String msgId, int isResend) {
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, true);
            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("is_resend", isResend);
                db.update("msg_table", values, "msg_id = ?", new String[]{msgId});
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }


        }
    }

    /**
     * Replaces the stored content of the message rows with this msg_id. Note the argument order:
     * content first, id second.
     */
    public static void updateMessageContent(Context context, String content, String msgId) {
        if (context != null) {

            SQLiteDatabase db = getDatabase(context, true);

            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("content", content);
                db.update("msg_table", values, "msg_id =? ", new String[]{msgId});
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }


        }

    }

    /**
     * Marks the message rows with this msg_id as read by storing 1, which the paged readers turn
     * into is_read true.
     */
    public static void markMessageRead(Context context, String msgId) {
        if (context != null) {

            SQLiteDatabase db = getDatabase(context, true);

            try {
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("is_read", 1);
                db.update("msg_table", values, "msg_id =? ", new String[]{msgId});
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Returns false as soon as any recent conversation has an unread count above zero, and true
     * otherwise, including when the list is empty or the context is null.
     */
    public static boolean hasNoUnread(Context context) {
        List<ImRecentModel> recentList = getRecentList(context);
        for (int i = 0; i < recentList.size(); i++) {
            // Each entry costs a separate getUnreadCount query, keyed by other_id, so duplicate
            // recent rows for one id are checked through that id's first row.
            if (ImDatabaseUtils.getUnreadCount(context, recentList.get(i).getId()) > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds messages with is_resend 0 and msg_send_success 0 and sets their is_resend to 1. Once
     * flagged, a later call skips them, so each such message is flagged at most once.
     */
    public static void resendUnsentMessages(Context context) {
        Cursor cursor = null;
        if (context != null) {
            SQLiteDatabase db = getDatabase(context, false);
            List<String> msgIds = new ArrayList<>();
            try {
                // The whole msg_table is read and filtered in Java rather than with a WHERE
                // clause, so the cost grows with the total number of stored messages.
                cursor = db.rawQuery("select * from msg_table", null);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        // Both flags must be 0: a message already sent, or already flagged for
                        // resend, is left alone.
                        if (cursor.getInt(cursor.getColumnIndex("is_resend")) == 0 && cursor.getInt(cursor.getColumnIndex("msg_send_success")) == 0) {
                            msgIds.add(cursor.getString(cursor.getColumnIndex("msg_id")));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Updates start only after the cursor is closed in finally, so the read handle is
            // released before the writes. Each id gets its own transaction through
            // updateMessageResend, so a failure on one id does not undo the others.
            if (msgIds.size() > 0) {
                for (int i = 0; i < msgIds.size(); i++) {
                    ImDatabaseUtils.updateMessageResend(context , msgIds.get(i) , 1);
                }
            }
        }
    }
}
