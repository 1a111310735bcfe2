/*
 * Opens the login screen with a fresh Identify, files the actions that wait on it under that
 * Identify, and completes them when that screen reports success or cancel. Data actions join a
 * single open login screen rather than opening new ones. Login status is kept in memory. State is
 * guarded by this object's lock, while activities are started outside it in onLoginSuccess and
 * onLoginCancel.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.pelsano.framework.authentication.BaseLoginProcessor;
import com.pelsano.framework.model.ActionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录界面的路由: 打开登录界面(附带 Identify 和 LOGIN_TYPE), 记下登录后要做的事,
 * 在登录成功、失败或取消时完成它; 保存内存中的登录状态。
 */
public class LoginRouter {

    /** 登录界面 */
    private static final String LOGIN_ACTIVITY = "com.pelsano.jyt.activity.LoginActivity";

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static LoginRouter instance;

    /** 本进程里是否已经登录(有服务器会话) */
    private boolean loginStatus;

    /**
     * Counter for Identify values, giving login_1, login_2 and so on.
     */
    private int identifyCount;

    /** 每个登录界面(Identify)登录成功后要执行的动作和要打开的界面 */
    private final Map<String, List<ActionModel>> waiting = new HashMap<String, List<ActionModel>>();

    /** 因取数据而打开、还没有结果的登录界面; 其它取数据的动作并到它上面 */
    private String dataLoginIdentify;

    public static synchronized LoginRouter getInstance() {
        if (instance == null) {
            instance = new LoginRouter();
        }
        return instance;
    }

    public synchronized void setLoginStatus(boolean login) {
        loginStatus = login;
    }

    public synchronized boolean isLogin() {
        return loginStatus;
    }

    /** 登录界面的 Intent, 每次带一个新的 Identify */
    public synchronized Intent getLoginIntent(Activity activity, BaseLoginProcessor.LOGIN_TYPE loginType) {
        Intent intent = new Intent();
        intent.setClassName(activity, LOGIN_ACTIVITY);
        intent.putExtra("Identify", "login_" + (++identifyCount));
        intent.putExtra("LOGIN_TYPE", loginType);
        return intent;
    }

    /** 为没有会话的取数据动作打开登录界面; 已经有一个时并到它上面, 登录成功后再执行 */
    public synchronized void startActivity(ActionModel actionModel) {
        // While a data login screen is open, further data actions join its waiting list instead of
        // opening a second screen.
        if (dataLoginIdentify != null) {
            waiting.get(dataLoginIdentify).add(actionModel);
            return;
        }
        dataLoginIdentify = openLogin(actionModel);
    }

    /** 打开登录界面, 登录成功后打开 parent */
    public synchronized void jumpToLoginActivity(Activity activity, Intent parent, BaseLoginProcessor.LOGIN_TYPE loginType) {
        ActionModel model = new ActionModel(activity, null, parent, false);
        model.setLoginType(loginType);
        // The result is not kept as dataLoginIdentify, so data actions never join this login
        // screen.
        openLogin(model);
    }

    private String openLogin(ActionModel model) {
        Intent intent = getLoginIntent(model.getActivity(), model.getLoginType());
        String identify = intent.getStringExtra("Identify");
        List<ActionModel> models = new ArrayList<ActionModel>();
        models.add(model);
        // The list is registered before the activity starts, so callbacks from that screen can
        // find it.
        waiting.put(identify, models);
        model.getActivity().startActivity(intent);
        return identify;
    }

    private List<ActionModel> finishWaiting(String identify) {
        if (identify != null && identify.equals(dataLoginIdentify)) {
            // Clearing the mark lets the next data action open a new login screen.
            dataLoginIdentify = null;
        }
        List<ActionModel> models = waiting.remove(identify);
        // An unknown or already finished Identify yields an empty list, so a repeated callback has
        // no waiting actions.
        return models != null ? models : new ArrayList<ActionModel>();
    }

    /** 登录成功: 打开等待的界面, 重新执行等待的动作, 关闭登录界面 */
    public void onLoginSuccess(Activity activity, String identify) {
        List<ActionModel> models;
        synchronized (this) {
            loginStatus = true;
            models = finishWaiting(identify);
        }
        for (ActionModel model : models) {
            if (model.getIntent() != null) {
                activity.startActivity(model.getIntent());
            }
            if (model.getListener() != null) {
                // Actions that carry a listener are run again through LoginTask now that a session
                // exists.
                new LoginTask().executeTask(model, false);
            }
        }
        // The login screen closes after the waiting screens have been started.
        activity.finish();
    }

    /** 登录失败: 留在登录界面, 可以再试 */
    public synchronized void onLoginError(Activity activity, String identify) {
        // The waiting list is kept, so a retry on the same screen can still complete it.
        loginStatus = false;
    }

    /** 取消登录: 按各动作的 LOGIN_TYPE 关闭发起的界面或回到主界面 mainClass */
    public void onLoginCancel(Activity activity, String identify, Class<?> mainClass) {
        List<ActionModel> models;
        synchronized (this) {
            models = finishWaiting(identify);
        }
        boolean returnMain = false;
        for (ActionModel model : models) {
            // Each action's LOGIN_TYPE decides its outcome: finish the activity that asked,
            // request a return to the main screen, or do nothing.
            if (BaseLoginProcessor.LOGIN_TYPE.From_GetData_And_Cancel_Finish_Type == model.getLoginType()) {
                model.getActivity().finish();
            } else if (BaseLoginProcessor.LOGIN_TYPE.From_GetData_And_Cancel_ReturnMain_Type == model.getLoginType()) {
                returnMain = true;
            }
        }
        // The main screen is started at most once, however many actions asked for it. CLEAR_TOP
        // with SINGLE_TOP brings back an existing main instance instead of stacking a new one.
        if (returnMain && mainClass != null) {
            Intent main = new Intent(activity, mainClass);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(main);
        }
    }
}
