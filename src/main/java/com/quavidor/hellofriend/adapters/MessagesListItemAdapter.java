/*
 * Shows a conversation's HfMessage list as chat bubbles. A message whose author matches
 * Common.hfUser fills the "my" layout and hides the "friend" one, and every other message does the
 * reverse. Position 0 also shows a profile thumbnail. At that position only, content equal to
 * HfChat.LIKED is replaced by a formatted "liked" sentence built from profileUsername.
 * profileImageUrl and profileUsername come from the constructor and are replaced together with the
 * list by updateList. When Config.showMessagesTime is on, a timestamp appears on the first message
 * and wherever the gap from the previous message exceeds the configured interval.
 */
package com.quavidor.hellofriend.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavidor.hellofriend.Common;
import com.quavidor.hellofriend.Config;
import com.quavidor.hellofriend.R;
import com.quavidor.hellofriend.models.HfChat;
import com.quavidor.hellofriend.models.HfMessage;

import java.util.List;

public class MessagesListItemAdapter extends RecyclerView.Adapter<MessagesListItemAdapter.MessagesListItemHolder> {
  private List<HfMessage> messagesList;
  private LayoutInflater layoutInflater;
  private Context context;
  /**
   * Loaded into the "my" thumbnail at position 0 and into the friend icon on every friend row.
   * Friend rows call length() on it, so it must not be null there.
   */
  private String profileImageUrl;
  private String profileUsername;

  public MessagesListItemAdapter(List<HfMessage> messagesList, Context context, String profileImageUrl, String profileUsername) {
    this.messagesList = messagesList;
    layoutInflater = LayoutInflater.from(context);
    this.context = context;
    this.profileImageUrl = profileImageUrl;
    this.profileUsername = profileUsername;
  }

  @Override
  public MessagesListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = layoutInflater.inflate(R.layout.message_list_item, parent, false);
    return new MessagesListItemHolder(view);
  }

  @Override
  public void onBindViewHolder(MessagesListItemHolder holder, int position) {
    HfMessage hfMessage = messagesList.get(position);
    // The author check ignores case. Each branch hides the other side's layout, because a recycled
    // holder may have shown a message from the other author.
    if(hfMessage.getAuthorUuid().compareToIgnoreCase(Common.hfUser.getUuid()) == 0) {//if you are the author of this hfMessage
      holder.friendLinearLayout.setVisibility(View.GONE);
      holder.myLinearLayout.setVisibility(View.VISIBLE);
      // INVISIBLE rather than GONE keeps the bubble's layout the same whether or not the message
      // is liked.
      if(hfMessage.isLiked()) {
        holder.myMessageStatusImageView.setVisibility(View.VISIBLE);
      } else {
        holder.myMessageStatusImageView.setVisibility(View.INVISIBLE);
      }
      // Only the first message carries a thumbnail. Every other position sets both thumbnail views
      // to GONE, so a holder recycled from position 0 loses its thumbnail.
      if(position == 0) {
        holder.myProfileImageThumbnailCardView.setVisibility(View.VISIBLE);
        holder.myProfileThumbnailImageView.setVisibility(View.VISIBLE);
        Glide.with(context)
            .load(profileImageUrl)
            .placeholder(R.drawable.blank_image)
            .error(R.drawable.image_break)
            .into(holder.myProfileThumbnailImageView);
        // The LIKED marker is never shown as text at position 0. It becomes the string resource
        // formatted with profileUsername. At any other position the raw content is shown as it is.
        if(hfMessage.getContent().compareTo(HfChat.LIKED) == 0) {
          holder.myMessageTextView.setText(context.getString(R.string.you_liked_username_profile, profileUsername));
        } else {
          holder.myMessageTextView.setText(hfMessage.getContent());
        }
      } else {
        holder.myProfileImageThumbnailCardView.setVisibility(View.GONE);
        holder.myProfileThumbnailImageView.setVisibility(View.GONE);
        holder.myMessageTextView.setText(hfMessage.getContent());
      }
    } else {
      holder.friendLinearLayout.setVisibility(View.VISIBLE);
      holder.myLinearLayout.setVisibility(View.GONE);
      if(hfMessage.isLiked()) {
        holder.friendMessageStatusImageView.setVisibility(View.VISIBLE);
      } else {
        holder.friendMessageStatusImageView.setVisibility(View.INVISIBLE);
      }
      if(position == 0) {
        holder.friendProfileImageThumbnailCardView.setVisibility(View.VISIBLE);
        holder.friendProfileThumbnailImageView.setVisibility(View.VISIBLE);
        // The friend-side thumbnail uses the first image in Common.hfUser's list. An empty list
        // falls back to the profile drawable, so get(0) is never reached on an empty list.
        if (Common.hfUser.getImages().size() > 0) {
          Glide.with(context)
              .load(Common.hfUser.getImages().get(0))
              .placeholder(R.drawable.blank_image)
              .error(R.drawable.image_break)
              .into(holder.friendProfileThumbnailImageView);
        } else {
          holder.friendProfileThumbnailImageView.setImageDrawable(context.getDrawable(R.drawable.profile));
        }
        if(hfMessage.getContent().compareTo(HfChat.LIKED) == 0) {
          holder.friendMessageTextView.setText(context.getString(R.string.username_liked_your_profile, profileUsername));
        } else {
          holder.friendMessageTextView.setText(hfMessage.getContent());
        }
      } else {
        holder.friendProfileImageThumbnailCardView.setVisibility(View.GONE);
        holder.friendProfileThumbnailImageView.setVisibility(View.GONE);
        holder.friendMessageTextView.setText(hfMessage.getContent());
      }
      // Set on every friend row, not only position 0, so recycled holders always get a fresh icon.
      // An empty URL shows the profile drawable instead of starting a load.
      if (profileImageUrl.length() > 0) {
        Glide.with(context)
            .load(profileImageUrl)
            .apply(RequestOptions.circleCropTransform())
            .placeholder(R.drawable.blank_image)
            .error(R.drawable.image_break)
            .into(holder.friendIconImageView);
      } else {
        holder.friendIconImageView.setImageDrawable(context.getDrawable(R.drawable.profile));
      }
    }

    // A null sent time hides the timestamp. Otherwise the gap comes from Common.getSecsDiff on
    // this message and the one before. With an interval of 300 seconds, a 400-second gap shows
    // this message's formatted time and a 200-second gap hides it.
    if (Config.showMessagesTime && hfMessage.getSentTime() != null) {
      if(position > 0) {
        long timeDiffInSecs = Common.getSecsDiff(messagesList.get(position).getSentTime(), messagesList.get(position - 1).getSentTime());
        if(timeDiffInSecs > Config.timeIntervalBetweenMessagesToShowTimestampInSeconds) {
          holder.timeTextView.setVisibility(View.VISIBLE);
          holder.timeTextView.setText(Common.dateTimeFormatter.format(hfMessage.getSentTime()));
        } else {
          holder.timeTextView.setVisibility(View.GONE);
        }
      } else {
        // The first message has no predecessor to compare with, so it always shows its time when
        // timestamps are enabled.
        holder.timeTextView.setVisibility(View.VISIBLE);
        holder.timeTextView.setText(Common.dateTimeFormatter.format(hfMessage.getSentTime()));
      }
    } else {
      holder.timeTextView.setVisibility(View.GONE);
    }
  }

  /**
   * The list, image URL and username are replaced together, so the "liked" text and thumbnails
   * stay consistent with the new data once every row rebinds.
   */
  public void updateList(List<HfMessage> messagesList, String profileImageUrl, String profileUsername) {
    this.messagesList = messagesList;
    this.profileUsername = profileUsername;
    this.profileImageUrl = profileImageUrl;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return messagesList.size();
  }

  /**
   * Caches both bubble layouts and their child views, because each bind switches between them.
   */
  class MessagesListItemHolder extends RecyclerView.ViewHolder {
    private LinearLayout rootLinearLayout;
    private LinearLayout myLinearLayout;
    private LinearLayout friendLinearLayout;
    private ImageView myMessageStatusImageView;
    private ImageView friendMessageStatusImageView;
    private TextView myMessageTextView;
    private TextView friendMessageTextView;
    private ImageView friendIconImageView;
    private TextView timeTextView;
    private CardView myProfileImageThumbnailCardView;
    private CardView friendProfileImageThumbnailCardView;
    private ImageView myProfileThumbnailImageView;
    private ImageView friendProfileThumbnailImageView;

    public MessagesListItemHolder(View itemView) {
      super(itemView);

      rootLinearLayout = itemView.findViewById(R.id.rootLinearLayout);
      myLinearLayout = itemView.findViewById(R.id.myMessageLinearLayout);
      friendLinearLayout = itemView.findViewById(R.id.friendMessageLinearLayout);
      myMessageStatusImageView = itemView.findViewById(R.id.myMessageStatusIconImageView);
      friendMessageStatusImageView = itemView.findViewById(R.id.friendMessageStatusIconImageView);
      myMessageTextView = itemView.findViewById(R.id.myMessageTextView);
      friendMessageTextView = itemView.findViewById(R.id.friendMessageTextView);
      friendIconImageView = itemView.findViewById(R.id.friendIconImageView);
      timeTextView = itemView.findViewById(R.id.messageTimeTextView);
      myProfileImageThumbnailCardView = itemView.findViewById(R.id.myProfileImageThumbnailCardView);
      friendProfileImageThumbnailCardView = itemView.findViewById(R.id.friendProfileImageThumbnailCardView);
      myProfileThumbnailImageView = itemView.findViewById(R.id.myProfileThumbnailImageView);
      friendProfileThumbnailImageView = itemView.findViewById(R.id.friendProfileThumbnailImageView);
    }
  }
}
