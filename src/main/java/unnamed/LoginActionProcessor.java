/*
 * Login processor that plugs into the framework's BaseActionProcessor: startAction forwards to
 * doAction, which picks a login type, packs it into an ActionModel with the listener and runs it
 * through a LoginTask. The intent building and activity navigation that the framework asks for are
 * all handed to the LoginRouter singleton.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.pelsano.framework.authentication.BaseActionProcessor;
import com.pelsano.framework.authentication.BaseLoginProcessor;
import com.pelsano.framework.authentication.IBaseActionListener;
import com.pelsano.framework.model.ActionModel;

public class LoginActionProcessor extends BaseActionProcessor {

    /**
     * Set only through the second constructor; defaults to false.
     */
    private boolean finishOnCancel;

    public LoginActionProcessor() {
    }

    public LoginActionProcessor(boolean finishOnCancel) {
        this.finishOnCancel = finishOnCancel;
    }

    public void doAction(Activity activity, boolean isShowLoading , boolean showToast, LoginActionListener loginActionListener) {
        ActionModel actionModel = new ActionModel(activity,loginActionListener,null,isShowLoading);
        // Type choice: finishOnCancel true gives the Cancel_Finish type regardless of showToast;
        // otherwise showToast true gives the Cancel_ReturnMain type, and false keeps the plain
        // From_GetData type.
        BaseLoginProcessor.LOGIN_TYPE type = BaseLoginProcessor.LOGIN_TYPE.From_GetData_Type;
        if (finishOnCancel) {
            type = BaseLoginProcessor.LOGIN_TYPE.From_GetData_And_Cancel_Finish_Type;
        }else{
            if(showToast){
                type = BaseLoginProcessor.LOGIN_TYPE.From_GetData_And_Cancel_ReturnMain_Type;
            }
        }
        actionModel.setLoginType(type);
        LoginTask loginTask = new LoginTask();
        loginTask.executeTask(actionModel,false);
    }

    @Override
    public Intent getLoginIntent(Activity activity, BaseLoginProcessor.LOGIN_TYPE loginType) {
        return LoginRouter.getInstance().getLoginIntent(activity,loginType);
    }

    @Override
    protected void jumpActivity(ActionModel actionModel) {
         LoginRouter.getInstance().startActivity(actionModel);
    }

    @Override
    public void jumpToLoginActivity(Activity activity, Intent parent, BaseLoginProcessor.LOGIN_TYPE loginType) {
        LoginRouter.getInstance().jumpToLoginActivity(activity,parent,loginType);
    }


    /**
     * The back flag is passed on as doAction's showToast, and the listener is cast, so a listener
     * that is not a LoginActionListener fails here with a ClassCastException.
     */
    @Override
    public void startAction(Activity activity, boolean isShowLoading, boolean back, IBaseActionListener listener) {
        doAction(activity,isShowLoading,back,(LoginActionListener)listener);
    }

}
