/*
 * Shows the stored about-us details and logo, and turns the website, phone, email and bug-report
 * boxes into taps that launch other apps through intents. onCreateView reads AboutUsInfo and
 * SplashInfo from preferences. When AboutUsInfo is absent, the texts keep their layout defaults
 * and the website, phone and email taps do nothing, while the bug-report tap still works. The
 * static helpers build ACTION_VIEW, ACTION_DIAL and ACTION_SENDTO intents.
 */
package ir.welnetor.woocommerce;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.welnetor.woocommerce.models.AboutUsInfo;
import ir.welnetor.woocommerce.models.SplashInfo;

public class FragmentAboutUs extends Fragment {
    TextView tvCompanyName, tvShoar, tvEmail, tvAddress, tvWebSite, tvMobile;
    View boxBog, boxPhone, boxMail;
    ImageView ivLogo;
    private View mRootView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.about_us, container, false);
        tvCompanyName = mRootView.findViewById(R.id.tv_company_name);
        tvShoar = mRootView.findViewById(R.id.tv_shoar);
        tvEmail = mRootView.findViewById(R.id.tv_email);
        tvAddress = mRootView.findViewById(R.id.tv_place);
        tvWebSite = mRootView.findViewById(R.id.tv_web_site);
        boxBog = mRootView.findViewById(R.id.box_report_bug);
        boxPhone = mRootView.findViewById(R.id.box_phone);
        boxMail = mRootView.findViewById(R.id.box_email);
        ivLogo = mRootView.findViewById(R.id.iv_logo);
        // Read once each time the view is created and captured by the click listeners, so later
        // preference changes show only after the view is rebuilt.
        final AboutUsInfo aboutUsInfo = AboutUsInfo.getPreferences(getActivity());
        if (aboutUsInfo != null) {
            tvCompanyName.setText(aboutUsInfo.getCompanyName());
            tvShoar.setText(aboutUsInfo.getCompanySlogan());
            tvEmail.setText(aboutUsInfo.getEmail());
            tvAddress.setText(aboutUsInfo.getAddress());
            tvWebSite.setText(aboutUsInfo.getWebSiteUrl());
            tvWebSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (aboutUsInfo != null)
                        goToWebSite(getActivity(), aboutUsInfo);
                }
            });
        }
        // A null or empty logo URL falls back to the launcher icon.
        String logoUrl = SplashInfo.getPreferences(getActivity()).getLogoUrl();
        if (!TextUtils.isEmpty(logoUrl))
            Picasso.with(getActivity()).load(logoUrl).into(ivLogo);
        else
            ivLogo.setImageResource(R.mipmap.ic_launcher);

        boxBog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mailBug(getActivity());
            }
        });

        boxPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (aboutUsInfo != null)
                    call(getActivity(), aboutUsInfo);
            }
        });

        boxMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (aboutUsInfo != null)
                    mail(getActivity(), aboutUsInfo);
            }
        });

        return mRootView;
    }

    /**
     * Always returns true. startActivity throws if no installed app can handle the Uri.
     */
    public static boolean goToWebSite(Context context, AboutUsInfo info) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(info.getWebSiteUrl()));
        context.startActivity(intent);
        return true;
    }

    /**
     * Opens a chooser of mail apps for a mailto address with an empty subject and body. Returns
     * false without launching anything when the info or its email is null.
     */
    public static boolean mail(Context context, AboutUsInfo info) {
        boolean result = false;
        if (info != null && info.getEmail() != null) {
            result = true;
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", info.getEmail(), null));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
        }
        return result;
    }

    /**
     * Sends to the report_email string resource with a fixed subject, and always returns true.
     */
    public static boolean mailBug(Context context) {
        boolean result = true;
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", context.getString(R.string.report_email), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "گزارش خرابی برنامه");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(emailIntent, "Send Email"));
        return result;
    }

    /**
     * ACTION_DIAL only fills in the number in the dialer and does not place the call, so no call
     * permission is needed. Returns false when the info or its phone is null.
     */
    public static boolean call(Context context, AboutUsInfo info) {
        boolean result = false;
        if (info != null && info.getPhone() != null) {
            result = true;
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + info.getPhone()));
            context.startActivity(intent);
        }
        return result;
    }

    /**
     * Shows about us in the container of the calling screen, as MainActivity's drawer does.
     */
    public static void start(Context context) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.container, new FragmentAboutUs()).commit();
    }
}
