/*
 * Runs a session-bound action: executeTask optionally queues a loading dialog on the main thread,
 * then starts a thread named "LoginTask". That thread calls checkSession, runs the listener's
 * onAsyncRun only when the session is usable or the login result is "100", and posts the outcome
 * back to the main thread. The one-element loading array is the state the two posted runnables
 * share. Because the dialog post is queued before the thread starts, the main looper shows the
 * dialog before the result runnable can dismiss it. SESSION_LOCK makes concurrent tasks auto-login
 * one at a time.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.framework.authentication.IBaseActionListener;
import com.pelsano.framework.model.ActionModel;

/**
 * 执行一个需要会话的动作: 在后台线程先确认会话(没有时用保存的用户自动登录), 再执行 onAsyncRun;
 * 然后在主线程, 结果为 "1000" 时调用 onSuccess, 否则调用 onError。没有会话时按 LOGIN_TYPE 打开登录界面,
 * 登录成功后由 LoginRouter 再执行这个动作。
 */
public class LoginTask {

    /** 同时只做一次自动登录 */
    private static final Object SESSION_LOCK = new Object();

    /**
     * @param forceLogin 为 true 时即使已登录也重新登录一次
     */
    public void executeTask(final ActionModel model, final boolean forceLogin) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // One-element array so the anonymous runnables can set the dialog and later read it; it
        // stays null when loading is off or the host is finishing, which the dismiss check allows
        // for.
        final LoadingDialog[] loading = new LoadingDialog[1];
        if (model.isShowLoading()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Activity activity = model.getActivity();
                    // 标签页里的界面用所在的 ActivityGroup 显示对话框
                    Activity host = activity.getParent() != null ? activity.getParent() : activity;
                    if (!host.isFinishing()) {
                        loading[0] = new LoadingDialog(host);
                        loading[0].show();
                    }
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null means the session was already there or auto-login returned "1000".
                final LoginActionResult loginResult = checkSession(forceLogin);
                final BaseActionResult result;
                // 网络不通时仍执行请求, 让界面拿到 "100" 并显示本地缓存
                if (loginResult == null || "100".equals(loginResult.ResultCode)) {
                    // Any other login code, including a null ResultCode when no user is saved,
                    // skips the action and passes loginResult on. For example, autoLogin returning
                    // "1001" leads to onError(loginResult) and the login screen;
                    // "100".equals(null) is false, so null also takes that branch.
                    result = runAction(model.getListener());
                } else {
                    result = loginResult;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loading[0] != null && loading[0].isShowing()) {
                            loading[0].dismiss();
                        }
                        // 网络错误("100")不是没有会话, 只报告错误
                        if (loginResult != null && !"100".equals(loginResult.ResultCode)) {
                            LoginRouter.getInstance().startActivity(model);
                        }
                        IBaseActionListener listener = model.getListener();
                        // Result is null only if onAsyncRun returned null, and onError then
                        // receives null.
                        if (result != null && "1000".equals(result.ResultCode)) {
                            listener.onSuccess(result);
                        } else {
                            listener.onError(result);
                        }
                    }
                });
            }
        }, "LoginTask").start();
    }

    /**
     * 返回 null 表示会话可用; 否则返回自动登录的结果(没有保存的用户时 ResultCode 为 null)
     */
    private static LoginActionResult checkSession(boolean forceLogin) {
        // A second thread waiting here sees isLogin() true once the first has set the status, so
        // without forceLogin it does not auto-login again.
        synchronized (SESSION_LOCK) {
            LoginRouter router = LoginRouter.getInstance();
            if (!forceLogin && router.isLogin()) {
                return null;
            }
            LoginActionResult result = LoginApi.autoLogin();
            if ("1000".equals(result.ResultCode)) {
                // Recording success lets later tasks return at the isLogin check without calling
                // autoLogin.
                router.setLoginStatus(true);
                return null;
            }
            return result;
        }
    }

    /** onAsyncRun 抛出的异常与请求的异常一样记为 "100" */
    private static BaseActionResult runAction(IBaseActionListener listener) {
        try {
            return listener.onAsyncRun();
        } catch (RuntimeException e) {
            e.printStackTrace();
            LoginActionResult result = new LoginActionResult();
            result.ResultCode = "100";
            return result;
        }
    }
}
