/*
 * Drawer entry that uses its own layout carrying Telegram and Instagram buttons, and shows each
 * button only when its flag is set. The flags and the OnSocialActins listener are plain fields
 * read when the row is bound, so they must be set before the drawer binds it. A change made later
 * shows up only on the next bind.
 */
package ir.welnetor.woocommerce.my_views;

import android.view.View;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import ir.welnetor.woocommerce.R;
import ir.welnetor.woocommerce.callback.OnSocialActins;

import java.util.List;

public class CustomSocialPrimaryDrawerItem extends PrimaryDrawerItem {
    boolean activeTelegram,activeInstagram ;
    OnSocialActins onSocialActins ;

    public void setOnSocialActins(OnSocialActins onSocialActins) {
        this.onSocialActins = onSocialActins;
    }

    @Override
    public void  bindView(AbstractBadgeableDrawerItem.ViewHolder viewHolder , List payloads){
        super.bindView(viewHolder ,  payloads);
        if(activeTelegram){
            viewHolder.itemView.findViewById(R.id.btn_telegram).setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.btn_telegram).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onSocialActins != null)
                        onSocialActins.onTelegramAction();
                }
            });
        }else
            viewHolder.itemView.findViewById(R.id.btn_telegram).setVisibility(View.GONE);

        if(activeInstagram){
            viewHolder.itemView.findViewById(R.id.btn_instagram).setVisibility(View.VISIBLE);
            viewHolder.itemView.findViewById(R.id.btn_instagram).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onSocialActins != null)
                        onSocialActins.onInstagramAction();
                }
            });
        }else
            viewHolder.itemView.findViewById(R.id.btn_instagram).setVisibility(View.GONE);

    }

    @Override
    public int getLayoutRes() {
        return R.layout.material_drawer_item_primary_social ;
    }

    /**
     * The adapter keys view types by this id, so items that report the same id are expected to
     * share the layout from getLayoutRes.
     */
    @Override
    public int getType() {
        return R.id.material_drawer_item_centered_primary ;
    }

    public void setTelegramActive(boolean telegramActive){
        activeTelegram = telegramActive ;
    }

    public void setInstagramActive( boolean instagramActive){
        activeInstagram = instagramActive ;
    }
}
