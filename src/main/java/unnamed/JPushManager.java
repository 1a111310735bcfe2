/*
 * Sends the logged-in user's push alias and tags to JPush, and retries after a network timeout.
 * setAlias and setTags check their input with NameValidator and then post a message to a handler
 * on the main looper. The handler calls JPushInterface.setAliasAndTags with only the alias or only
 * the tags, and passes the matching callback. A callback that gets code 6002 posts the same alias
 * or tag set back to the handler after 60 seconds, so a value keeps retrying as long as timeouts
 * repeat and a network is present.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.pelsano.jyt.R;
import com.pelsano.jyt.app.PelsaNoApplication;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能：此类用于封装极光推送设置TAG和Alias的功能，对外提供方法{setTags}和{setAlias}，
 * 网络超时时会延时60秒重新设置。
 * 
 */
public class JPushManager
{
    /**
     * Application context taken at construction; the handler passes it to every JPush call.
     */
    private Context context;
    
    /**
     * Handles the results of alias calls; code 0 is success, and any code other than 0 or 6002 is
     * only logged and never retried.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback()
    {
        
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags)
        {
            switch (responseCode)
            {
                case 0: // success
                    LogUtil.debug("JPush", "设置Alias成功");
                    break;
                case 6002:
                    LogUtil.debug("JPush", "由于网络超时，设置TAG和Alias失败.60s后重试");
                    // A retry is scheduled only while a network is available; with none the alias
                    // is dropped, and only a new setAlias call sends it again.
                    if (NetworkUtil.isNetworkAvailable())
                    {
                        // 1000 * 60 ms is the 60 second delay; the alias reported in the result is
                        // the one that gets resent.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    else
                    {
                        LogUtil.debug("JPush", "无网络");
                    }
                    break;
                default:
                    LogUtil.debug("JPush", "Failed with errorCode = " + responseCode);
            }
            
        }
    };
    
    /**
     * Handles tag results the same way as aliasCallback, except that a timeout resends the tag set
     * under MSG_SET_TAGS.
     */
    private final TagAliasCallback tagCallback = new TagAliasCallback()
    {
        
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags)
        {
            switch (responseCode)
            {
                case 0: // success
                    LogUtil.debug("JPush", "设置TAG成功");
                    break;
                case 6002:
                    LogUtil.debug("JPush", "由于网络超时，设置TAG和Alias失败.60s后重试");
                    if (NetworkUtil.isNetworkAvailable())
                    {
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    else
                    {
                        LogUtil.debug("JPush", "无网络");
                    }
                    break;
                default:
                    LogUtil.debug("JPush", "Failed with errorCode = " + responseCode);
            }
        }
    };
    
    /**
     * Bound to the main looper, so every JPush call, first try or retry, runs on the main thread
     * whatever thread called the setters. The callbacks above read this field only when they run,
     * so it is already set then, even though it is declared after them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_SET_ALIAS:
                    LogUtil.debug("JPush", "设置Alias.");
                    // The message object is the alias string posted by setAlias or by
                    // aliasCallback.
                    JPushInterface.setAliasAndTags(context, (String) msg.obj, null, aliasCallback);
                    break;
                case MSG_SET_TAGS:
                    LogUtil.debug("JPush", "设置Tgs.");
                    // The message object is the tag set; the unchecked cast holds because only
                    // setTags and tagCallback post MSG_SET_TAGS.
                    JPushInterface.setAliasAndTags(context, null, (Set<String>) msg.obj, tagCallback);
                    break;
            }
        }
    };
    
    public JPushManager()
    {
        context = PelsaNoApplication.instance;
    }
    
    /**
     * Turns a JSON array of strings into a tag set, e.g. ["a","b","a"] becomes {a, b} because the
     * HashSet drops duplicates. Unparsable JSON or an empty array ends the method and sends
     * nothing; an element that getString rejects is skipped and the rest are kept.
     */
    public void setTagsFromJson(String json)
    {
        JSONArray tags;
        Set<String> tagSet = new HashSet<String>();
        
        try
        {
            tags = new JSONArray(json);
        } catch (JSONException e)
        {
            e.printStackTrace();
            tags = null;
        }
        
        if (tags == null || tags.length() == 0)
        {
            return;
        }
        // 循环获取所有tag
        for (int i = 0; i < tags.length(); i++)
        {
            try
            {
                String item = tags.getString(i);
                LogUtil.debug(TAG, "保存TAG:" + item);
                tagSet.add(item);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // 不为空则发送给极光
        if (!tagSet.isEmpty())
        {
            setTags(tagSet);
        }
    }
    
    /**
     * 功能：设置极光推送TAG，即给登陆的用户设置TAG
     * 
     * @param tagSet 要设置的TAG集合
     */
    public void setTags(Set<String> tagSet)
    {
        // 验证各个tag
        if (tagSet == null || tagSet.isEmpty())
        {
            return;
        }
        // One invalid tag drops the whole set and nothing is sent.
        for (String tag : tagSet)
        {
            if (!NameValidator.isValidName(tag))
            {
                LogUtil.debug(TAG, context.getString(R.string.error_tag_format));
                return;
            }
        }
        // The set object itself is the message payload, and a timeout retry sends this same object
        // again.
        handler.sendMessage(handler.obtainMessage(MSG_SET_TAGS, tagSet));
    }
    
    /**
     * 功能：设置极光推送Alias，即给登陆的用户设置别名
     * 
     * @param aliasName 要设置的Alias
     */
    public void setAlias(String aliasName)
    {
        // 验证alias
        if (StringUtil.isBlank(aliasName))
        {
            return;
        }
        if (!NameValidator.isValidName(aliasName))
        {
            LogUtil.debug(TAG, context.getString(R.string.error_alias_format));
            return;
        }
        handler.sendMessage(handler.obtainMessage(MSG_SET_ALIAS, aliasName));
    }
    
    private static final String TAG = "JPush";
    
    /**
     * Message codes for the handler; the two values only need to differ from each other.
     */
    private static final int MSG_SET_ALIAS = 1001;
    
    private static final int MSG_SET_TAGS = 1002;
}
