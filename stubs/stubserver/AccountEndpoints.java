/*
 * Registers one handler per route on the given SchoolServer, each working on the shared
 * SchoolState. The profile and avatar routes first pass through session(), which throws 403 when
 * an account relation with the same user_id and school_code holds a different session number than
 * the relation the token resolves to; logout_app skips that check. Changing the password raises
 * every session number of the account inside a lock on the state. A phone or e-mail change takes
 * two calls: the send route checks the format and that no account holds the target yet, then
 * issueCode stores a code; the edit route must hand back that code, and useCode removes it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * The stand-in server's endpoints for the account screens: the profile and its avatar
 * (school_public/personal_info, save_avatar), logging out (school_public/logout_app), and the cloud account's
 * password, phone and e-mail (cloud/verify_password, edit_password_new, send_vcode, edit_tel,
 * send_vcode_mail_new, edit_email). The cloud calls carry the cloud token, the school calls the school token.
 * <p>
 * Seed key "vcodes": the codes sent by SMS or mail and not used yet, [{kid, type "sms"|"mail", target, code}];
 * a user reads his code there (his phone or mailbox). Changing the password ends the account's other sessions:
 * each relation of the account carries a "session" number that a new password raises, and a school token of an
 * older login is answered with status 403 (logged out elsewhere).
 */
class AccountEndpoints {

    static final Pattern MOBILE = Pattern.compile("^1[3-9][0-9]{9}$");
    static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    static final int PASSWORD_MIN = 6;
    static final int PASSWORD_MAX = 20;

    private static final Random RANDOM = new Random();

    static void register(final SchoolServer server) {
        final SchoolState state = server.state;

        server.route("school_public/personal_info", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject relation = session(state, request);
                String userId = request.require("user_id");
                if (!relation.get("user_id").getAsString().equals(userId)) {
                    throw new SchoolServer.Fail(400, "只能查看本人的信息");
                }
                JsonObject teacher = Endpoints.teacher(state, userId);
                StringBuilder groups = new StringBuilder();
                for (JsonElement group : teacher.getAsJsonArray("groups")) {
                    if (groups.length() > 0) {
                        groups.append("、");
                    }
                    groups.append(group.getAsJsonObject().get("group_name").getAsString());
                }
                JsonObject details = new JsonObject();
                details.add("name", teacher.get("name"));
                details.add("sex", teacher.get("sex"));
                details.add("avatar", teacher.get("avatar"));
                details.addProperty("group_name", groups.toString());
                JsonObject info = new JsonObject();
                info.add("user_id", teacher.get("user_id"));
                info.add("details", details);
                return info;
            }
        });

        server.route("school_public/save_avatar", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject relation = session(state, request);
                String avatar = request.require("avatar");
                Endpoints.teacher(state, relation.get("user_id").getAsString()).addProperty("avatar", avatar);
                JsonObject data = new JsonObject();
                data.addProperty("avatar", avatar);
                return data;
            }
        });

        server.route("school_public/logout_app", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject relation = Endpoints.schoolUser(state, request);
                // no more pushes to this device
                state.registerPush(relation.get("user_id").getAsString(), null);
                JsonObject data = new JsonObject();
                data.add("user_id", relation.get("user_id"));
                return data;
            }
        });

        server.route("cloud/verify_password", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject account = Endpoints.cloudAccount(state, request);
                if (!account.get("kid").getAsString().equals(request.require("kid"))) {
                    throw new SchoolServer.Fail(400, "账号不一致");
                }
                if (!account.get("password").getAsString().equals(request.require("password"))) {
                    throw new SchoolServer.Fail(400, "密码错误");
                }
                return kid(account);
            }
        });

        server.route("cloud/edit_password_new", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject account = Endpoints.cloudAccount(state, request);
                String oldPassword = request.require("old_password");
                String newPassword = request.require("new_password");
                if (!account.get("password").getAsString().equals(oldPassword)) {
                    throw new SchoolServer.Fail(400, "原密码错误");
                }
                if (newPassword.length() < PASSWORD_MIN || newPassword.length() > PASSWORD_MAX) {
                    throw new SchoolServer.Fail(400, "新密码长度应为" + PASSWORD_MIN + "-" + PASSWORD_MAX + "位");
                }
                if (newPassword.equals(oldPassword)) {
                    throw new SchoolServer.Fail(400, "新密码不能与原密码相同");
                }
                synchronized (state) {
                    account.addProperty("password", newPassword);
                    for (JsonElement element : account.getAsJsonArray("relations")) {
                        JsonObject relation = element.getAsJsonObject();
                        relation.addProperty("session", sessionOf(relation) + 1);
                    }
                }
                return kid(account);
            }
        });

        server.route("cloud/send_vcode", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject account = Endpoints.cloudAccount(state, request);
                String mobile = request.require("mobile");
                if (!MOBILE.matcher(mobile).matches()) {
                    throw new SchoolServer.Fail(400, "手机号格式不正确");
                }
                JsonObject owner = SchoolState.find(state.array("accounts"), "mobile", mobile);
                if (owner != null) {
                    throw new SchoolServer.Fail(400, owner == account ? "该手机号已是当前手机号" : "该手机号已被其他账号绑定");
                }
                issueCode(state, account, "sms", mobile);
                JsonObject data = new JsonObject();
                data.addProperty("mobile", mobile);
                return data;
            }
        });

        server.route("cloud/edit_tel", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject account = Endpoints.cloudAccount(state, request);
                String tel = request.require("tel");
                useCode(state, account, "sms", tel, request.require("vcode"));
                synchronized (state) {
                    account.addProperty("mobile", tel);
                    // the school's record of the teacher follows the account
                    for (JsonElement element : account.getAsJsonArray("relations")) {
                        JsonObject teacher = SchoolState.find(state.array("teachers"), "user_id",
                                element.getAsJsonObject().get("user_id").getAsString());
                        if (teacher != null) {
                            teacher.addProperty("mobile", tel);
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("mobile", tel);
                return data;
            }
        });

        server.route("cloud/send_vcode_mail_new", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject account = Endpoints.cloudAccount(state, request);
                String email = request.require("email");
                if (!EMAIL.matcher(email).matches()) {
                    throw new SchoolServer.Fail(400, "邮箱格式不正确");
                }
                JsonObject owner = SchoolState.find(state.array("accounts"), "email", email);
                if (owner != null) {
                    throw new SchoolServer.Fail(400, owner == account ? "该邮箱已是当前邮箱" : "该邮箱已被其他账号绑定");
                }
                issueCode(state, account, "mail", email);
                JsonObject data = new JsonObject();
                data.addProperty("email", email);
                return data;
            }
        });

        server.route("cloud/edit_email", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject account = Endpoints.cloudAccount(state, request);
                String email = request.require("email");
                useCode(state, account, "mail", email, request.require("vcode"));
                account.addProperty("email", email);
                JsonObject data = new JsonObject();
                data.addProperty("email", email);
                return data;
            }
        });
    }

    /**
     * The teacher of the school token, refused with 403 when the account's password was changed after this
     * login (the session ended elsewhere).
     */
    static JsonObject session(SchoolState state, SchoolServer.Request request) {
        JsonObject relation = Endpoints.schoolUser(state, request);
        for (JsonElement element : state.array("accounts")) {
            for (JsonElement r : element.getAsJsonObject().getAsJsonArray("relations")) {
                JsonObject current = r.getAsJsonObject();
                if (current.get("user_id").getAsString().equals(relation.get("user_id").getAsString())
                        && current.get("school_code").getAsString().equals(relation.get("school_code").getAsString())
                        && sessionOf(current) != sessionOf(relation)) {
                    throw new SchoolServer.Fail(403, "您的账号密码已在其他设备上修改,请重新登录");
                }
            }
        }
        return relation;
    }

    private static int sessionOf(JsonObject relation) {
        return relation.has("session") ? relation.get("session").getAsInt() : 0;
    }

    private static JsonObject kid(JsonObject account) {
        JsonObject data = new JsonObject();
        data.add("kid", account.get("kid"));
        return data;
    }

    /** A new 6-digit code for the target, replacing an earlier one of the same account and kind. */
    private static synchronized void issueCode(SchoolState state, JsonObject account, String type, String target) {
        JsonArray codes = state.array("vcodes");
        for (Iterator<JsonElement> it = codes.iterator(); it.hasNext(); ) {
            JsonObject code = it.next().getAsJsonObject();
            if (code.get("kid").getAsString().equals(account.get("kid").getAsString())
                    && code.get("type").getAsString().equals(type)) {
                it.remove();
            }
        }
        JsonObject code = new JsonObject();
        code.add("kid", account.get("kid"));
        code.addProperty("type", type);
        code.addProperty("target", target);
        code.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        codes.add(code);
    }

    /** Checks and uses up the code sent to the target; refused when it was not sent there or does not match. */
    private static synchronized void useCode(SchoolState state, JsonObject account, String type, String target,
                                             String value) {
        JsonArray codes = state.array("vcodes");
        for (Iterator<JsonElement> it = codes.iterator(); it.hasNext(); ) {
            JsonObject code = it.next().getAsJsonObject();
            if (code.get("kid").getAsString().equals(account.get("kid").getAsString())
                    && code.get("type").getAsString().equals(type)
                    && code.get("target").getAsString().equals(target)) {
                if (!code.get("code").getAsString().equals(value)) {
                    throw new SchoolServer.Fail(400, "验证码错误");
                }
                it.remove();
                return;
            }
        }
        throw new SchoolServer.Fail(400, "请先获取验证码");
    }
}
