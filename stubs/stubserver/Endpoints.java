package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The endpoints of the stand-in server, registered by path.
 */
class Endpoints {

    static void register(final SchoolServer server) {
        final SchoolState state = server.state;
        AccountEndpoints.register(server);
        FeedEndpoints.register(server);
        ImEndpoints.register(server);
        NoticeEndpoints.register(server);
        ExerciseEndpoints.register(server);
        TeachingEndpoints.register(server);
        ActivityEndpoints.register(server);
        ClassEndpoints.register(server);
        MarkingEndpoints.register(server);
        AffairsEndpoints.register(server);

        server.route("v1/public/getLast", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                request.require("version");
                return state.data.getAsJsonObject("version");
            }
        });

        server.route("cloud/member/login", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String username = request.require("username");
                JsonObject account = state.account(username);
                if (account == null || !account.get("password").getAsString().equals(request.param("password"))) {
                    throw new SchoolServer.Fail(401, "用户名或密码错误");
                }
                JsonObject user = new JsonObject();
                for (String key : new String[]{"kid", "nick_name", "mobile", "email", "avatar", "user_type"}) {
                    user.add(key, account.get(key));
                }
                user.addProperty("token", state.issueCloudToken(account));
                return user;
            }
        });

        server.route("cloud/index_relation_list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject account = cloudAccount(state, request);
                JsonArray list = new JsonArray();
                for (JsonElement element : account.getAsJsonArray("relations")) {
                    JsonObject relation = element.getAsJsonObject().deepCopy();
                    relation.addProperty("school_token", state.issueSchoolToken(relation));
                    list.add(relation);
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });

        server.route("school/identity/login", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject relation = schoolUser(state, request);
                if (!relation.get("school_code").getAsString().equals(request.require("school_code"))
                        || !relation.get("user_id").getAsString().equals(request.require("user_id"))) {
                    throw new SchoolServer.Fail(400, "没有该学校的身份");
                }
                JsonObject data = new JsonObject();
                data.addProperty("school_token", state.issueSchoolToken(relation));
                return data;
            }
        });

        server.route("school_public/login_app", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject relation = schoolUser(state, request);
                JsonObject data = new JsonObject();
                data.add("user_id", relation.get("user_id"));
                return data;
            }
        });

        server.route("school_public/my_info", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject relation = schoolUser(state, request);
                JsonObject teacher = teacher(state, relation.get("user_id").getAsString());
                JsonObject school = state.data.getAsJsonObject("school");
                JsonObject info = new JsonObject();
                info.add("user_id", relation.get("user_id"));
                info.add("school_code", school.get("school_code"));
                info.add("school_name", school.get("school_name"));
                info.add("preview_url", school.get("preview_url"));
                JsonObject details = new JsonObject();
                details.add("name", teacher.get("name"));
                details.add("sex", teacher.get("sex"));
                details.add("avatar", teacher.get("avatar"));
                details.add("group", teacher.get("groups"));
                info.add("details", details);
                return info;
            }
        });

        server.route("school_public/reg_jpush", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject relation = schoolUser(state, request);
                String registrationId = request.require("registration_id");
                state.registerPush(relation.get("user_id").getAsString(), registrationId);
                JsonObject data = new JsonObject();
                data.addProperty("registration_id", registrationId);
                return data;
            }
        });

        menu(server, "school_public/2b_app_teach_menu", "teach_menu");
        menu(server, "school_public/2b_app_discover_menu", "discover_menu");
        menu(server, "school_public/2b_app_manage_menu", "manage_menu");

        server.route("manage/type_show", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = schoolUser(state, request).get("user_id").getAsString();
                int count = 0;
                synchronized (state) {
                    for (JsonElement function : state.array("affairs_functions")) {
                        String segment = AffairsEndpoints.segment(function.getAsJsonObject().get("function_id").getAsInt());
                        count += AffairsEndpoints.waitingFor(state, segment, me).size();
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", count);
                return data;
            }
        });

        server.route("upload", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                if (!request.files.containsKey("file")) {
                    throw new SchoolServer.Fail(400, "没有文件");
                }
                JsonObject data = new JsonObject();
                data.addProperty("url", server.store(request.fileNames.get("file"), request.files.get("file")));
                return data;
            }
        });
    }

    static void menu(SchoolServer server, String path, final String key) {
        final SchoolState state = server.state;
        server.route(path, new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                schoolUser(state, request);
                return state.data.get(key);
            }
        });
    }

    static JsonObject listOf(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    static String className(SchoolState state, int classId) {
        for (JsonElement grade : state.array("grades")) {
            for (JsonElement c : grade.getAsJsonObject().getAsJsonArray("classes")) {
                if (c.getAsJsonObject().get("class_id").getAsInt() == classId) {
                    return c.getAsJsonObject().get("class_name").getAsString();
                }
            }
        }
        return "";
    }

    /** The account of the cloud token in the k12token header; refused without one. */
    static JsonObject cloudAccount(SchoolState state, SchoolServer.Request request) {
        JsonObject account = state.cloudAccount(request.headers.get("k12token"));
        if (account == null) {
            throw new SchoolServer.Fail(401, "登录已失效,请重新登录");
        }
        return account;
    }

    /** The teacher of the school token in the k12token header; refused without one. */
    static JsonObject schoolUser(SchoolState state, SchoolServer.Request request) {
        JsonObject relation = state.schoolUser(request.headers.get("k12token"));
        if (relation == null) {
            throw new SchoolServer.Fail(401, "登录已失效,请重新登录");
        }
        return relation;
    }

    static JsonObject teacher(SchoolState state, String userId) {
        JsonObject teacher = SchoolState.find(state.array("teachers"), "user_id", userId);
        if (teacher == null) {
            throw new SchoolServer.Fail(404, "没有该教师");
        }
        return teacher;
    }
}
