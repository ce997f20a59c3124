/*
 * Lists the apps that can handle a share intent, showing each app's label and icon, and launches
 * the activity of the app the user picks. ShareActivity supplies the ResolveInfo list and the
 * Intent. A tap points that same Intent at the tapped app's activity and starts it for a result on
 * ShareActivity.
 */
package com.bridaria.ringstudio.adapter;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.activity.ShareActivity;

import java.util.List;

public class RVadapter extends RecyclerView.Adapter<RVadapter.VersionViewHolder> {

    private final ShareActivity context;
    private List<ResolveInfo> resolveInfos;
    private final PackageManager packageManager;
    /**
     * One Intent object is reused for every tap; itemClicked overwrites its target component with
     * the tapped app before each launch.
     */
    private Intent intent;

    public RVadapter(ShareActivity context, List<ResolveInfo> resolveInfos, Intent intent) {
        this.context = context;
        this.resolveInfos = resolveInfos;
        // The label and icon lookups in onBindViewHolder go through this PackageManager.
        packageManager = context.getPackageManager();
        this.intent = intent;
    }

    @Override
    public VersionViewHolder
    onCreateViewHolder(ViewGroup viewGroup, int i) {


        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.share_item_rv, viewGroup, false);

        return new VersionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VersionViewHolder versionViewHolder, final int position) {
        versionViewHolder.appName.setText(resolveInfos.get(position).loadLabel(packageManager));
        versionViewHolder.appIcon.setImageDrawable(resolveInfos.get(position).loadIcon(packageManager));
        versionViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the position this row had when it was bound, and a tap
                // launches the entry at that index.
                itemClicked(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return resolveInfos.size();
    }

    class VersionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView appIcon;
        private final TextView appName;
        private final View rootView;

        private VersionViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);

        }
    }

    /**
     * Sets an explicit component from the tapped entry's package name and activity class name, so
     * the launch goes straight to that activity.
     */
    private void itemClicked(int position) {
        intent.setClassName(resolveInfos.get(position).activityInfo.applicationInfo.packageName,
                resolveInfos.get(position).activityInfo.name);

        // The request code lets ShareActivity recognise the result from this launch.
        context.startActivityForResult(intent, ShareActivity.SHARE_REQUEST_CODE);
    }
}
