/*
 * Lets the user write a help-desk message with up to three image attachments and send it through
 * an email app. onCreate sets up a three-column grid backed by ScreenshotAdapter and a send
 * button. The add cell launches an image picker under request code 2, and the picked images flow
 * back into the adapter. The adapter's images list is the state shared with sendEmail, which
 * attaches it and launches the email apps under request code 3; returning from that request closes
 * the screen.
 */
package secureauth.android.token.ui;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

import secureauth.android.token.R;
import secureauth.android.token.util.ConfigUtil;

public class HelpDeskActivity extends BaseActivity{

    private TextInputEditText messageBox;

    private ScreenshotAdapter screenshotAdapter;

    private void sendEmail(String helpDeskEmail) {
        List<ResolveInfo> emailApps = ConfigUtil.getEmailApps(this);

        if(emailApps.size() == 0)
            return;

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_EMAIL , new String[] {helpDeskEmail})
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, screenshotAdapter.images)
                .putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.help_desk_subject))
                .putExtra(Intent.EXTRA_TEXT, messageBox.getText().toString());

        List<Intent> packageIntents = new ArrayList<>();
        for(ResolveInfo resolveInfo : emailApps){
            Intent shareIntent = (Intent)emailIntent.clone();
            shareIntent.setPackage(resolveInfo.activityInfo.packageName);
            packageIntents.add(shareIntent);
        }

        // With one app it is launched directly. With more, the first becomes the chooser target
        // and the rest are extra initial intents; for example, 3 apps give a chooser of app 1 plus
        // 2 added entries.
        if(packageIntents.size() == 1)
            startActivityForResult(packageIntents.get(0), 3);
        else {
            startActivityForResult(Intent.createChooser(packageIntents.remove(0), null)
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, packageIntents.toArray(new Parcelable[0])), 3);
        }

    }

    /**
     * EXTRA_ALLOW_MULTIPLE lets the picker return several images in ClipData; a single pick
     * arrives through getData instead.
     */
    private void pickImages() {
        Intent getImageIntent = Intent.createChooser(new Intent(Intent.ACTION_PICK)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), null);

        startActivityForResult(getImageIntent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result (for example when the user backs out) is ignored. ClipData is checked
        // first because a multi-select result carries its images there.
        if(requestCode == 2){
            if(data == null)
                return;

            if(data.getClipData() != null) {
                handleClipData(data.getClipData());
            } else if(data.getData() != null) {
                if(screenshotAdapter != null) screenshotAdapter.addImage(data.getData());
            }
        } else if(requestCode == 3){
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_help_desk);

        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The adapter starts with no image list; its add cell calls pickImages.
        screenshotAdapter = new ScreenshotAdapter(null, this::pickImages);
        RecyclerView screenshotsRecyclerView = findViewById(R.id.rv_screenshot);
        // Three columns match the adapter's fixed count of three cells, so every cell fits in one
        // row.
        screenshotsRecyclerView.setLayoutManager(new GridLayoutManager(getBaseContext(), 3));
        screenshotsRecyclerView.setAdapter(screenshotAdapter);

        // The help_desk_email extra is read once here and captured by the send button's listener.
        String helpDeskEmail = getIntent().getExtras().getString("help_desk_email");
        messageBox = findViewById(R.id.text_box);
        View sendEmailBt = findViewById(R.id.bt_next);

        sendEmailBt.setOnClickListener(
                view -> sendEmail(helpDeskEmail));
    }

    /**
     * Collects every clip item's Uri in order. addImages then keeps only as many as fit under the
     * cap of three.
     */
    private void handleClipData(ClipData clipData){
        if(clipData == null)
            return;

        ArrayList<Uri> uris = new ArrayList<>();
        int itemCount = clipData.getItemCount();
        for(int i = 0; i < itemCount; i++){
            ClipData.Item item = clipData.getItemAt(i);
            uris.add(item.getUri());
        }
        if(screenshotAdapter != null) screenshotAdapter.addImages(uris);
    }

    /**
     * Always shows three cells. A position below images.size() shows a screenshot (type 1), and
     * any other position shows an add cell (type 0); for example, one image gives a screenshot at
     * cell 0 and add cells at 1 and 2.
     */
    static class ScreenshotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final OnAddClickListener addListener;
        /**
         * Package-visible so that sendEmail can attach the list directly; it is null until the
         * first image is added.
         */
        ArrayList<Uri> images;

        private void removeImageAt(int position){
            if(images == null || images.isEmpty()) return;
            images.remove(position);
            // Rebinding every cell lets each remaining remove button pick up the position it has
            // after the removed image.
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            if (type == 1) {
                return new ScreenshotViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.view_screenshot, viewGroup, false));
            } else {
                return new AddImageViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.view_screenshot_empty, viewGroup, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return (images == null || images.isEmpty() || position >= images.size()) ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                ScreenshotViewHolder sh = (ScreenshotViewHolder) holder;
                sh.loadImage(images.get(position));
                sh.bindRemoveButton(position);
            } else {
                AddImageViewHolder avh = (AddImageViewHolder) holder;
                avh.showIcon(R.drawable.ic_add);
                avh.setAddListener(addListener);
            }
        }

        /**
         * Ignores the image once three are held, matching the three-cell grid.
         */
        void addImage(Uri image) {
            if(images == null) images = new ArrayList<>();
            if(images.size() == 3) return;

            images.add(image);
            notifyDataSetChanged();
        }

        void addImages(ArrayList<Uri> addImages) {
            // An empty or null batch replaces the list with an empty one, dropping the current
            // images. Otherwise images are appended until three are held; for example, 5 picked
            // while 1 is held adds the first 2.
            if(addImages == null || addImages.size() == 0) {
                images = new ArrayList<>();
                notifyDataSetChanged();
                return;
            }

            if(images == null) images = new ArrayList<>();

            for(Uri uri : addImages){
                if(images.size() == 3) break;
                images.add(uri);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        class ScreenshotViewHolder extends RecyclerView.ViewHolder {

            final ImageView imageView;
            final ImageButton removeButton;

            ScreenshotViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.iv_screenshot);
                removeButton = view.findViewById(R.id.ib_remove);
            }

            private void bindRemoveButton(int position) {
                // The lambda keeps the position of this bind. It stays correct because every
                // change calls notifyDataSetChanged, which rebinds all cells.
                removeButton.setOnClickListener((view) -> removeImageAt(position));
            }

            private void loadImage(Uri imageUri) {
                // Glide loads the Uri off the main thread and sets it on this ImageView when
                // ready.
                Glide.with(imageView).load(imageUri).into(imageView);
            }
        }

        class AddImageViewHolder extends RecyclerView.ViewHolder {

            private final ImageView imageView;

            AddImageViewHolder(View view) {
                super(view);
                // The empty-cell layout's root view is itself the ImageView, hence the cast.
                imageView = (ImageView) view;
            }

            private void showIcon(int drawableId) {
                imageView.setImageResource(drawableId);
            }

            private void setAddListener(OnAddClickListener listener){
                imageView.setOnClickListener((view) -> listener.onAddClick());
            }
        }

        public interface OnAddClickListener {
            void onAddClick();
        }

        public ScreenshotAdapter(ArrayList<Uri> images, OnAddClickListener addListener) {
            this.images = images;
            this.addListener = addListener;
        }
    }
}
