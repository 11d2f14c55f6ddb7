/*
 * Fills a grid of new-match cells from a list of HfNotice. A promotion notice shows the app icon
 * and name, and tapping its icon starts CanteenActivity and finishes the host FriendsActivity. Any
 * other notice shows the match's icon and username, plus, if Config.showNewMatchesTime is on, the
 * time of its message. Tapping that cell shows an interstitial ad, then opens ChatActivity for the
 * notice's conversation. Because holders are recycled between the two kinds, each branch removes
 * the listeners and images the other may have left. Both taps cast the context to FriendsActivity.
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
import com.quavidor.hellofriend.CanteenActivity;
import com.quavidor.hellofriend.ChatActivity;
import com.quavidor.hellofriend.Common;
import com.quavidor.hellofriend.Config;
import com.quavidor.hellofriend.FriendsActivity;
import com.quavidor.hellofriend.R;
import com.quavidor.hellofriend.models.HfNotice;

import java.util.List;

public class NewFriendsListItemAdapter extends RecyclerView.Adapter<NewFriendsListItemAdapter.NewFriendsListItemHolder> {
  private List<HfNotice> hfNotices;
  private LayoutInflater layoutInflater;
  private Context context;

  public NewFriendsListItemAdapter(List<HfNotice> hfNotices, Context context) {
    this.hfNotices = hfNotices;
    layoutInflater = LayoutInflater.from(context);
    this.context = context;
  }

  @Override
  public NewFriendsListItemAdapter.NewFriendsListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = layoutInflater.inflate(R.layout.new_friend_grid_item, parent, false);
    return new NewFriendsListItemAdapter.NewFriendsListItemHolder(view);
  }

  @Override
  public void onBindViewHolder(NewFriendsListItemAdapter.NewFriendsListItemHolder holder, int position) {
    final HfNotice hfNotice = hfNotices.get(position);

    if (hfNotice.isPromotion()) {
      // Cancelling any pending load first stops a friend image that arrives late from overwriting
      // the app icon.
      Glide.with(context).clear(holder.profileImageView);
      holder.profileImageView.setImageDrawable(context.getDrawable(R.drawable.hello_friend_icon_color));
      holder.usernameTextView.setText(context.getString(R.string.app_name_icon));
      holder.timeLeftTextView.setVisibility(View.GONE);
      // A recycled holder may still hold a friend's image load and chat listener.
      holder.rootLinearLayout.setOnClickListener(null);

      // Setting a listener also makes the image clickable. The friend branch undoes both when this
      // holder is reused.
      holder.profileImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          context.startActivity(new Intent(context, CanteenActivity.class));

          ((FriendsActivity) context).finish();
        }
      });
    } else {
      // A recycled holder may still hold the promotion's icon and image listener. A null icon URL
      // is caught and reported by a toast. A blank one skips loading and shows the blank image.
      holder.profileImageView.setOnClickListener(null);
      // Removing the listener does not reset clickability, so it is switched off separately.
      // Otherwise the icon would still react to touches.
      holder.profileImageView.setClickable(false);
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

      holder.usernameTextView.setText(hfNotice.getUsername());

      // With times enabled, a notice without a message keeps the view INVISIBLE, so cells line up.
      // With times disabled, the view is GONE and takes no space.
      if(Config.showNewMatchesTime) {
        holder.timeLeftTextView.setVisibility(View.VISIBLE);
        if (hfNotice.getHfMessage() != null) {
          holder.timeLeftTextView.setText(Common.dateTimeFormatter.format(hfNotice.getHfMessage().getSentTime()));
        } else {
          holder.timeLeftTextView.setVisibility(View.INVISIBLE);
        }
      } else {
        holder.timeLeftTextView.setVisibility(View.GONE);
      }

      holder.rootLinearLayout.setClickable(true);

      holder.rootLinearLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((FriendsActivity) context).displayInterstitialAd();

          Intent intent = new Intent(context, ChatActivity.class);
          intent.putExtra(Config.UUID_KEY, hfNotice.getConversationUuid());
          context.startActivity(intent);
        }
      });
    }
  }

  /**
   * Replaces the whole list and rebinds every cell, so promotion and friend cells are rebuilt by
   * their own branches.
   */
  public void updateList(List<HfNotice> hfNotices) {
    this.hfNotices = hfNotices;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return hfNotices.size();
  }

  /**
   * Looks up the cell's four views once per inflation so that each bind can reuse them.
   */
  class NewFriendsListItemHolder extends RecyclerView.ViewHolder {
    private LinearLayout rootLinearLayout;
    private ImageView profileImageView;
    private TextView usernameTextView;
    private TextView timeLeftTextView;

    public NewFriendsListItemHolder(View itemView) {
      super(itemView);

      rootLinearLayout = itemView.findViewById(R.id.rootLinearLayout);
      profileImageView = itemView.findViewById(R.id.profileImageView);
      usernameTextView = itemView.findViewById(R.id.usernameTextView);
      timeLeftTextView = itemView.findViewById(R.id.timeLeftTextView);
    }
  }
}
