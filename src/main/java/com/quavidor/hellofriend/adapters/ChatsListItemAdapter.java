/*
 * Binds a list of HfNotice conversation summaries to RecyclerView rows, each showing the other
 * party's icon, their username and a one-line preview of the notice's message. updateList swaps in
 * a new list and redraws every row. A tap on the preview or the username opens ChatActivity for
 * the notice's conversation, and a tap on the icon opens ProfileActivity for the other
 * participant. Each tap first casts the context to FriendsActivity to show an interstitial ad, so
 * the adapter must be created with a FriendsActivity as its context.
 */
package com.quavidor.hellofriend.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavidor.hellofriend.ChatActivity;
import com.quavidor.hellofriend.Common;
import com.quavidor.hellofriend.Config;
import com.quavidor.hellofriend.FriendsActivity;
import com.quavidor.hellofriend.ProfileActivity;
import com.quavidor.hellofriend.R;
import com.quavidor.hellofriend.models.HfMessage;
import com.quavidor.hellofriend.models.HfNotice;

import java.util.List;

public class ChatsListItemAdapter extends RecyclerView.Adapter<ChatsListItemAdapter.ChatsListItemHolder> {
  /**
   * Held by reference rather than copied; updateList replaces it and getItemCount reads its size.
   */
  private List<HfNotice> chatsList;
  private LayoutInflater layoutInflater;
  private Context context;

  public ChatsListItemAdapter(List<HfNotice> chatsList, Context context) {
    this.chatsList = chatsList;
    layoutInflater = LayoutInflater.from(context);
    this.context = context;
  }

  @Override
  public ChatsListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = layoutInflater.inflate(R.layout.chat_list_item, parent, false);

    return new ChatsListItemHolder(view);
  }

  @Override
  public void onBindViewHolder(ChatsListItemHolder holder, int position) {
    // Final so that the click listeners built below capture this row's notice rather than a later
    // one.
    final HfNotice hfNotice = chatsList.get(position);
    HfMessage hfMessage = hfNotice.getHfMessage();

    // A null icon URL is caught and reported by a toast so the row still binds. A blank URL skips
    // loading and leaves the blank image, not the picture of the row this holder showed before.
    Glide.with(context).clear(holder.profileImageView);
    holder.profileImageView.setImageResource(R.drawable.blank_image);
    try {
      if (hfNotice.getIconUrl().trim().length() > 0) {
        Glide.with(context)
            .load(hfNotice.getIconUrl())
            .apply(RequestOptions.circleCropTransform())
            .placeholder(R.drawable.blank_image)
            .error(R.drawable.image_break)
            .into(holder.profileImageView);
      }
    } catch (NullPointerException npe) {
      Toast.makeText(context.getApplicationContext(), "image not found", Toast.LENGTH_LONG).show();
    }

    // An exact, case-sensitive UUID match means the current user wrote the last message, so the
    // reply prompt is hidden. Both branches set visibility because a recycled holder keeps the
    // state of the row it showed before.
    if (hfMessage.getAuthorUuid().compareTo(Common.hfUser.getUuid()) == 0) {
      holder.replyNowTextView.setVisibility(View.INVISIBLE);
    } else {
      holder.replyNowTextView.setVisibility(View.VISIBLE);
    }
    holder.usernameTextView.setText(hfNotice.getUsername());

    // The preview is trimmed and cut at the first newline, and anything over 20 characters keeps
    // its first 18 plus "...". For example, "Hi\nthere" becomes "Hi", and a 25-character line
    // becomes 18 characters plus "...", which is 21 in all.
    String message = hfMessage.getContent().trim();
    if (message.contains("\n")) {
      message = message.substring(0, message.indexOf("\n"));
    }
    if (message.length() > 20) {
      message = message.substring(0, 18) + "...";
    }
    holder.messageTextView.setText(message);

    // This adapter never shows the time or debug views, so they take no space in any row.
    holder.timeTextView.setVisibility(View.GONE);
    holder.debugTextView.setVisibility(View.GONE);

    holder.rootLinearLayout.setClickable(true);

    // Listeners are set again on every bind, replacing whatever a recycled holder carried from its
    // previous row.
    holder.messageTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((FriendsActivity) context).displayInterstitialAd();

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(Config.UUID_KEY, hfNotice.getConversationUuid());
        context.startActivity(intent);
      }
    });

    holder.usernameTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((FriendsActivity) context).displayInterstitialAd();

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(Config.UUID_KEY, hfNotice.getConversationUuid());
        context.startActivity(intent);
      }
    });

    holder.profileImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((FriendsActivity) context).displayInterstitialAd();

        Intent intent = new Intent(context, ProfileActivity.class);
        // The extra is whatever Common.getOtherUuid returns for the conversation UUID and the
        // current user's UUID.
        intent.putExtra(Config.UUID_KEY, Common.getOtherUuid(hfNotice.getConversationUuid(), Common.hfUser.getUuid()));
        context.startActivity(intent);
      }
    });
  }

  /**
   * Replaces the whole list and rebinds every visible row; no per-item change events are sent.
   */
  public void updateList(List<HfNotice> hfNotices) {
    this.chatsList = hfNotices;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return chatsList.size();
  }

  /**
   * Looks up the row's child views once per inflation so that each bind reuses them.
   */
  class ChatsListItemHolder extends RecyclerView.ViewHolder {
    private LinearLayout rootLinearLayout;
    private ImageView profileImageView;
    private TextView usernameTextView;
    private TextView messageTextView;
    private TextView replyNowTextView;
    private TextView timeTextView;
    private TextView debugTextView;

    public ChatsListItemHolder(View itemView) {
      super(itemView);

      rootLinearLayout = itemView.findViewById(R.id.rootLinearLayout);
      profileImageView = itemView.findViewById(R.id.profileImageView);
      usernameTextView = itemView.findViewById(R.id.usernameTextView);
      messageTextView = itemView.findViewById(R.id.messageTextView);
      replyNowTextView = itemView.findViewById(R.id.replyNowTextView);
      timeTextView = itemView.findViewById(R.id.timeTextView);
      debugTextView = itemView.findViewById(R.id.debugTextView);
    }
  }
}
