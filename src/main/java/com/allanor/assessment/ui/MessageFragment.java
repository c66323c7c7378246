/*
 * Shows the message list with paging, pull to refresh and load more, plus a button that marks
 * every message read. loadMessages fetches page pageNum of pageSize items and either replaces or
 * extends messageList, which the MessageAdapter displays. loadUnreadCount fetches the unread
 * count, posts it as a TabbarRedDotEvent for position "1" and sets hasUnread, which
 * refreshReadStatusText turns into the button's text and icon. Tapping an item marks it read if it
 * is unread, then opens its skipRouter in WebViewActivity, for some events only after
 * checkTaskRollback allows it. onInitView must run first, because every callback uses the views it
 * assigns.
 */
package com.allanor.assessment.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.util.CommonUtils;
import app.util.ListUtils;
import app.util.ParamMap;
import app.util.StringUtils;
import app.net.AppPaths;
import app.net.HttpClient;
import app.net.SimpleCallback;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.allanor.assessment.R;
import com.allanor.assessment.base.fragment.LazyFragment;
import com.allanor.assessment.base.interfaces.Layout;
import com.allanor.assessment.bean.data.MessageListBean;
import com.allanor.assessment.bean.eventbus.TabbarRedDotEvent;
import com.allanor.assessment.view.PageStateView;
import com.allanor.assessment.web.WebViewActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** @description 消息界面 */
@Layout(R.layout.activity_message)
public class MessageFragment extends LazyFragment {

  public PageStateView pageStateView;   // 错误界面通用组件
  public RefreshLayout refreshLayout;  // 下拉刷新组件
  public TextView clearText;   // 全部已读按钮的文字内容
  public ImageView clearIcon;  // 全部已读按钮的图标
  public ListView listView;  // 消息列表

  /**
   * The adapter is given this same list, so adding to it or clearing it here changes what the list
   * view shows once notifyDataSetChanged runs.
   */
  public List<MessageListBean> messageList;   // 消息通知列表数据
  public MessageAdapter adapter;   // 消息列表适配器
  /**
   * Shared by loadMessages and both of its callbacks: a value of 1 or lower means replace the
   * list, and anything higher means append to it.
   */
  public int pageNum = 1;  // 页码

  public int pageSize = 20;    // 每次下拉刷新最大的条数
  /**
   * Set only from a count reply or after marking all read, and refreshReadStatusText reads it to
   * choose the button text.
   */
  public boolean hasUnread = false;  // 标识是否有未读消息

  /**
   * Used by the page state view's retry and reloads with the current pageNum, without resetting it
   * to 1.
   */
  private void reloadAll() {
    loadMessages();
    loadUnreadCount();
  }

  /**
   * The read update and the page opening run independently, so the page opens even if marking the
   * message read fails.
   */
  private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    MessageListBean messageItem = messageList.get(position);
    if ("N".equals(messageItem.isRead)) {
      markMessagesRead(false, messageItem.id, position);
    }
    // Events 01, 02, 03, 04, 06 and 07 with a businessId wait for the rollback check to return
    // status "1". Any other event, or an empty businessId, opens skipRouter at once.
    if (StringUtils.isNotEmpty(messageItem.event)
        && ("01".equals(messageItem.event)
            || "02".equals(messageItem.event)
            || "03".equals(messageItem.event)
            || "04".equals(messageItem.event)
            || "06".equals(messageItem.event)
            || "07".equals(messageItem.event))
        && StringUtils.isNotEmpty(messageItem.businessId)) {
      checkTaskRollback(
          messageItem.businessId,
          () -> {
            openSkipRouter(messageItem);
          });
    } else {
      ParamMap paramMap = new ParamMap();
      paramMap.put("url", messageItem.skipRouter);
      openActivity(WebViewActivity.class, paramMap);
    }
  }

  private void openSkipRouter(MessageListBean messageItem) {
    ParamMap paramMap = new ParamMap();
    paramMap.put("url", messageItem.skipRouter);
    openActivity(WebViewActivity.class, paramMap);
  }

  /** 通知列表下拉刷新 */
  private void onRefresh(RefreshLayout refreshLayout) {
    // Calls resetNoMoreData() on the field, not on the listener's argument, then restarts from
    // page 1.
    this.refreshLayout.resetNoMoreData();
    pageNum = 1;
    loadMessages();
    loadUnreadCount();
  }

  /**
   * Load more also refreshes the unread count, as a pull to refresh does.
   */
  private void onLoadMore(RefreshLayout refreshLayout) {
    // The page number is raised before the request and lowered again if the request fails.
    pageNum++;
    loadMessages();
    loadUnreadCount();
  }

  @Override
  public void onLazyLoad() {
    // Only the count is fetched here; the list itself is fetched by onResumeLazy.
    loadUnreadCount();
  }

  @Override
  public void onResumeLazy() {
    Log.d("MessageFragment", "onResumeLazy");
    // Coming back reloads from page 1, as a pull to refresh does, so no page is appended twice.
    refreshLayout.resetNoMoreData();
    pageNum = 1;
    loadMessages();
  }

  /**
   * Marking all read clears hasUnread locally without asking the server. A single item is set to
   * "Y" and the count is fetched again, since other items may still be unread. With an empty list
   * nothing happens, not even the count reload.
   */
  public final void updateReadState(boolean allReaded, int index) {
    if (!ListUtils.isEmpty(messageList)) {
      if (allReaded) {
        for (int i = 0; i < messageList.size(); i++) {
          messageList.get(i).isRead = "Y";
        }
        hasUnread = false;
        refreshReadStatusText();
      } else {
        messageList.get(index).isRead = "Y";
        loadUnreadCount();
      }
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /** 刷新未读消息数量 */
  public final void loadUnreadCount() {
    // The raw reply is posted to the tab bar even when it is empty. It is then read as an integer,
    // so "3" sets hasUnread to true, while "0" or an empty reply sets it to false.
    HttpClient.post(
        AppPaths.buildAppUrl("/app/message/count"),
        new SimpleCallback() {

          @Override
          public void onSuccess(String data) {
            EventBus.getDefault().post(new TabbarRedDotEvent("1", data));
            if (StringUtils.isNotEmpty(data) && Integer.valueOf(data) > 0) {
              hasUnread = true;
            } else {
              hasUnread = false;
            }
            refreshReadStatusText();
          }

          @Override
          public void onFailure(String message) {
            CommonUtils.showToast(context, message);
          }
        });
  }

  /** 分页加载消息列表，pageNum：页码，pageSize：每页条数 */
  public final void loadMessages() {
    // The loading view covers the page only when no messages are held yet, so refreshing a filled
    // list keeps the rows visible.
    if (ListUtils.isEmpty(messageList)) {
      pageStateView.showLoadingView();
    }
    HashMap<String, String> hashMap = new HashMap<>();
    hashMap.put("pageNum", String.valueOf(pageNum));
    hashMap.put("pageSize", String.valueOf(pageSize));
    HttpClient.postWithParams(
        AppPaths.buildAppUrl("/app/message/list"),
        hashMap,
        new SimpleCallback() {
          @Override
          public void onSuccess(String data) {
            pageStateView.hideLoading();
            // The reply is a JSON object, and the array of messages is taken from its "list"
            // member.
            data = JSON.parseObject(data).getString("list");
            List<MessageListBean> tmpList = JSON.parseArray(data, MessageListBean.class);
            if (messageList == null) {
              messageList = new ArrayList<>();
            }
            // Page 1 or lower replaces the list and calls finishRefresh(). Later pages append and
            // call finishLoadMore().
            if (pageNum <= 1) {
              messageList.clear();
              messageList.addAll(tmpList);
              refreshLayout.finishRefresh();
            } else {
              messageList.addAll(tmpList);
              refreshLayout.finishLoadMore();
            }
            // setItems runs on every later reply, so the adapter points back at messageList even
            // after it substituted its own empty list on creation.
            if (adapter == null) {
              adapter = new MessageAdapter(context, messageList);
              listView.setAdapter(adapter);
            } else {
              adapter.setItems(messageList);
              adapter.notifyDataSetChanged();
            }
            if (ListUtils.isEmpty(messageList) || messageList.size() == 0) {
              pageStateView.showMessage("暂无数据，点击刷新");
            } else {
              pageStateView.clearNoDataIcon();
              // Example with pageSize 20: 45 items gives a remainder of 5, so setNoMoreData(true) is
              // called. With 40 items the remainder is 0, so it is not called and another page can
              // still be requested.
              if (messageList.size() % pageSize != 0) {
                refreshLayout.setNoMoreData(true);
              }
            }
          }

          @Override
          public void onFailure(String message) {
            // On failure with messages already shown, only the loading view is hidden, and the
            // rows stay. Lowering pageNum for a later page makes the next load more ask for the
            // same page again.
            if (ListUtils.isEmpty(messageList) || messageList.size() == 0) {
              pageStateView.showMessage("暂无数据，点击刷新");
            } else {
              pageStateView.hideLoading();
            }
            if (pageNum <= 1) {
              refreshLayout.finishRefresh();
            } else {
              pageNum--;
              refreshLayout.finishLoadMore();
            }
            CommonUtils.showToast(context, message);
          }
        });
  }

  /** allRead:是否是全部已读；id:单项已读ID；index:下标 */
  public final void markMessagesRead(boolean allReaded, String id, int index) {
    // The server gets either allRead=Y or the one id. index is used only locally, after success,
    // and the all-read call passes 0.
    HashMap<String, String> hashMap = new HashMap<>();
    if (allReaded) {
      hashMap.put("allRead", "Y");
    } else {
      hashMap.put("id", id);
    }
    HttpClient.postWithParams(
        AppPaths.buildAppUrl("/app/message/update"),
        hashMap,
        new SimpleCallback() {
          @Override
          public void onSuccess(String data) {
            updateReadState(allReaded, index);
          }

          @Override
          public void onFailure(String message) {
            CommonUtils.showToast(context, message);
          }
        });
  }

  public interface RollbackCallback {
    void onSuccess();
  }

  /**
   * @methodName: checkTaskRollback
   * @description: 检查任务是否被回退 status为1时执行后续动作，否则提示任务已回退
   * @param taskId: 任务编号
   * @param callback: 回调后续动作
   */
  public final void checkTaskRollback(String taskId, RollbackCallback callback) {
    // The loading view is hidden on both success and failure. A null callback with status "1" also
    // ends in the rolled-back toast.
    pageStateView.showLoadingView();
    HashMap<String, String> hashMap = new HashMap<>();
    hashMap.put("taskId", taskId);
    HttpClient.postWithParams(
        AppPaths.buildAppUrl("/app/task/taskMessageRollback"),
        hashMap,
        new SimpleCallback() {
          @Override
          public void onSuccess(String data) {
            pageStateView.hideLoading();
            String status = JSON.parseObject(data).getString("status");

            if (StringUtils.isNotEmpty(status) && "1".equals(status) && callback != null) {
              callback.onSuccess();
            } else {
              CommonUtils.showToast(context, "任务已回退");
            }
          }

          @Override
          public void onFailure(String message) {
            pageStateView.hideLoading();
            CommonUtils.showToast(context, message);
          }
        });
  }

  /** 刷新界面对应的文字和图标 */
  public final void refreshReadStatusText() {
    // The null check lets a count reply that arrives before onInitView assigns these views change
    // nothing.
    if (clearText != null && clearIcon != null) {
      if (!hasUnread) {
        clearText.setText("暂无未读消息");
        clearIcon.setVisibility(View.INVISIBLE);
      } else {
        clearText.setText("全部已读");
        clearIcon.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onInitView() {
    // Views are assigned before the count request at the end, since its callback calls
    // refreshReadStatusText. refreshLayout must also be set here before onResumeLazy uses it.
    View topView = findView(R.id.top_orview);
    topView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
    bindClick(R.id.message_allclear, true);
    pageStateView = findView(R.id.pageStateView);
    clearText = findView(R.id.message_clear_text);
    clearIcon = findView(R.id.message_clear_icon);
    listView = findView(R.id.message_list_view);
    pageStateView.setPageStateListener(() -> reloadAll());
    listView.setOnItemClickListener(
        (parent, view, position, id) -> {
          onItemClick(parent, view, position, id);
        });
    refreshLayout = findView(R.id.refreshLayout);
    refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
    refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
    // The count is also fetched again in onLazyLoad, so a first display can send two count
    // requests.
    loadUnreadCount();
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // Only the mark-all button is wired to this handler, and it sends a null id with index 0.
    if (id == R.id.message_allclear) {
      markMessagesRead(true, null, 0);
    }
  }

  @Override
  public void onReleaseView() {}

  /** @description 消息界面列表项视图Holder */
  public class MessageViewHolder {
    public TextView typeText;
    public TextView timeText;
    public TextView contentText;
    public View redDot;
  }

  /** @description 消息界面列表适配器 */
  public class MessageAdapter extends BaseAdapter {
    public Context context;
    public List<MessageListBean> items;

    public MessageAdapter(Context context, List<MessageListBean> items) {
      this.context = context;
      setItems(items);
    }

    /**
     * A null or empty list is swapped for a new empty ArrayList, so getCount never works on null.
     */
    public void setItems(List<MessageListBean> items) {
      this.items = ListUtils.isEmpty(items) ? new ArrayList<MessageListBean>() : items;
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row position serves as the item id, so ids are not stable across list changes.
      return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      MessageViewHolder holder;
      MessageListBean item = items.get(position);
      // A new row is inflated only when there is no recycled view; otherwise its holder is read
      // back from the tag.
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.message_cell, parent, false);
        holder = new MessageViewHolder();
        holder.typeText = convertView.findViewById(R.id.message_type);
        holder.timeText = convertView.findViewById(R.id.message_time);
        holder.contentText = convertView.findViewById(R.id.message_content);
        holder.redDot = convertView.findViewById(R.id.message_red_dot);
        convertView.setTag(holder);
      } else {
        holder = (MessageViewHolder) convertView.getTag();
      }
      // The nulls are replaced with empty strings inside the message objects themselves. The type
      // label shows title, which is not normalized, and messageType is not displayed.
      if (item.messageType == null) {
        item.messageType = "";
      }
      if (item.createTime == null) {
        item.createTime = "";
      }
      if (item.content == null) {
        item.content = "";
      }
      holder.timeText.setText(item.createTime);
      holder.typeText.setText(item.title);
      holder.contentText.setText(item.content);
      // The red dot shows only for "N", and any other value, null included, hides it while keeping
      // its space.
      if ("N".equals(item.isRead)) {
        holder.redDot.setVisibility(View.VISIBLE);
      } else {
        holder.redDot.setVisibility(View.INVISIBLE);
      }
      return convertView;
    }
  }
}
