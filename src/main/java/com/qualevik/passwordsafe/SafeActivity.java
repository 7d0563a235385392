/*
 * Shows every stored safe as a tappable icon in a grid, and lets the user add, rename or delete
 * safes or open one in ViewActivity. The add, update and delete buttons each set exactly one of
 * three mode flags and show the name field. The save button then performs the action for whichever
 * flag is set, and the close button clears all three flags. Tapping a safe records its ID in
 * idCheck and loads its name into the field; with no mode set, the tap also opens ViewActivity
 * with that ID and name. After any successful change the activity restarts itself, so the grid is
 * rebuilt from the database.
 */
package com.qualevik.passwordsafe;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class SafeActivity extends AppCompatActivity {

    DatabaseHelper myDb;
    LinearLayout oprateLayout,newDataLayout,AddNew;
    ImageView addImage,deleteImage,updateImage,saveImage,data,backImage,closeImage;
    EditText nameData;
    GridLayout safeLayout;
    /**
     * addFlag, updateFlag and deleteFlag select the save action; idCheck is the ID of the last
     * tapped safe, 0 when none is selected; ID is written for each safe row as showSafes builds
     * the grid.
     */
    int addFlag,updateFlag,deleteFlag,ID,idCheck,numberOfSafe;
    String safeName;
    Vibrator myVibrator;
    /**
     * Passed to Vibrator.vibrate, so it is a duration in milliseconds.
     */
    int vibrateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);

        showAd();
        getMyVibratorService();

        // parseInt throws if the resource text is not a plain integer, which would stop onCreate.
        vibrateTime= Integer.parseInt(getResources().getString(R.string.vibrate_time));

        // This local helper, not the field, is the one used for the safe count at the end of
        // onCreate.
        final DatabaseHelper myDb=new DatabaseHelper(this);

        oprateLayout = findViewById(R.id.oprate_layout_safe);
        newDataLayout = findViewById(R.id.new_value_layout_safe);

        addImage=findViewById(R.id.add_image_safe);
        deleteImage=findViewById(R.id.delete_image_safe);
        updateImage=findViewById(R.id.update_image_safe);
        saveImage=findViewById(R.id.save_image_safe);
        backImage=findViewById(R.id.back_image_safe);
        closeImage=findViewById(R.id.close_image_safe);
        nameData=findViewById(R.id.name_safe);

        addFlag=0;updateFlag=0;deleteFlag=0;

        addImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                myVibrator.vibrate(vibrateTime);

                saveImage.setImageResource(R.mipmap.save);
                nameData.setText("");
                newDataLayout.setVisibility(View.VISIBLE);

                // The other two flags are cleared so that save performs only the add.
                addFlag=1;updateFlag=0;deleteFlag=0;

                addImage.setImageResource(R.mipmap.add_on);
                updateImage.setImageResource(R.mipmap.update);
                deleteImage.setImageResource(R.mipmap.delete);
                saveImage.setImageResource(R.mipmap.save);
            }

        });

        updateImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                myVibrator.vibrate(vibrateTime);

                saveImage.setImageResource(R.mipmap.save);
                nameData.setText("");
                // Reloads the selected safe's name, so a rename starts from the current name; with
                // nothing selected the field stays empty.
                setSafeName();
                newDataLayout.setVisibility(View.VISIBLE);

                addFlag=0;updateFlag=1;deleteFlag=0;

                addImage.setImageResource(R.mipmap.add);
                updateImage.setImageResource(R.mipmap.update_on);
                deleteImage.setImageResource(R.mipmap.delete);
                saveImage.setImageResource(R.mipmap.save);
            }

        });

        deleteImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                myVibrator.vibrate(vibrateTime);

                saveImage.setImageResource(R.mipmap.save);
                nameData.setText("");
                // Loading the name here is what lets DeleteSafe confirm that the field still
                // matches the selected safe.
                setSafeName();
                newDataLayout.setVisibility(View.VISIBLE);

                addFlag=0;updateFlag=0;deleteFlag=1;

                addImage.setImageResource(R.mipmap.add);
                updateImage.setImageResource(R.mipmap.update);
                deleteImage.setImageResource(R.mipmap.delete_on);
                saveImage.setImageResource(R.mipmap.save);
            }

        });

        backImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                myVibrator.vibrate(vibrateTime);

                addFlag=0;updateFlag=0;deleteFlag=0;

                addImage.setImageResource(R.mipmap.add);
                updateImage.setImageResource(R.mipmap.update);
                deleteImage.setImageResource(R.mipmap.delete);

                // Leaving the screen goes through this button, because onBackPressed is overridden
                // to do nothing.
                Intent in =new Intent(getApplicationContext(),MainActivity.class);
                startActivity(in);
            }

        });

        closeImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                myVibrator.vibrate(vibrateTime);

                saveImage.setImageResource(R.mipmap.save);
                addImage.setImageResource(R.mipmap.add);
                updateImage.setImageResource(R.mipmap.update);
                deleteImage.setImageResource(R.mipmap.delete);
                nameData.setText("");
                // Clearing the selection means a later update or delete needs a fresh tap on a
                // safe.
                idCheck=0;
                addFlag=0;updateFlag=0;deleteFlag=0;

                newDataLayout.setVisibility(View.INVISIBLE);

            }

        });

        saveImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                myVibrator.vibrate(vibrateTime);

                // At most one flag is set at a time, so at most one branch runs; if the action
                // fails, the flag stays set and the form stays open for correction.
                if(addFlag==1) {
                    if (AddSafe()) {
                        addFlag=0;
                        nameData.setText("");
                        newDataLayout.setVisibility(View.INVISIBLE);

                        addImage.setImageResource(R.mipmap.add);
                        saveImage.setImageResource(R.mipmap.save_on);
                        refreshPage();
                    }
                }
                if(updateFlag==1) {

                    // The new name comes from the field, and the target row is the last tapped
                    // safe.
                    if (UpdateSafe(idCheck,nameData.getText().toString())) {

                        updateFlag=0;
                        nameData.setText("");
                        newDataLayout.setVisibility(View.INVISIBLE);

                        updateImage.setImageResource(R.mipmap.update);
                        saveImage.setImageResource(R.mipmap.save_on);
                        refreshPage();
                    }
                }
                if(deleteFlag==1) {

                    if (DeleteSafe(idCheck)) {

                        deleteFlag=0;
                        nameData.setText("");
                        newDataLayout.setVisibility(View.INVISIBLE);

                        deleteImage.setImageResource(R.mipmap.delete);
                        saveImage.setImageResource(R.mipmap.save_on);
                        refreshPage();
                    }
                }
            }
        });

        // The row count decides how many rows showSafes reads from its own query.
        int dbSize=myDb.getSafeNo();
        showSafes(dbSize);

    }

    public void refreshPage(){
        // Starting a new instance and finishing this one rebuilds the grid from the database
        // instead of editing the existing views.
        Intent intent = new Intent(getApplicationContext(), SafeActivity.class);
        startActivity(intent);
        finish();
    }

    public void setSafeName(){

        DatabaseHelper myDb=new DatabaseHelper(this);
        // Looks up the name of safe idCheck; when no row matches, for example with idCheck 0, the
        // field is left unchanged.
        Cursor res=myDb.getMySafe(idCheck);

        if(res.getCount()==0) {
            res.close();
            myDb.close();
            return;
        }

        res.moveToNext();
        nameData.setText(res.getString(0));
        res.close();
        myDb.close();
    }

    /**
     * Rejects an empty name, then rejects a name already present ignoring case (with "Bank"
     * stored, "BANK" is refused); returns true only when the insert succeeds, and shows a toast
     * for each outcome.
     */
    public Boolean AddSafe(){
        DatabaseHelper myDb=new DatabaseHelper(this);
        Boolean flag=true;

        if(nameData.getText().toString().equals("")) {
            showText("Enter Name",Toast.LENGTH_LONG);
            return false;
        }

        if(!myDb.safePresent(nameData.getText().toString())){

            if(!myDb.addSafe(nameData.getText().toString())){
                showText("Error in Adding Safe",Toast.LENGTH_LONG);
                flag=false;
            }
            else{
                showText("Safe Added Successfuly",Toast.LENGTH_LONG);
                return true;
            }
        }
        else{
            showText("Safe Already Present",Toast.LENGTH_LONG);
            flag=false;
        }

        return flag;
    }

    /**
     * The duplicate check reads the field while the write uses safeName; a name already present
     * ignoring case is refused, including the safe's own name, so renaming "Bank" to "bank" shows
     * "Safe Already Present".
     */
    public Boolean UpdateSafe(int id, String safeName){
        DatabaseHelper myDb=new DatabaseHelper(this);
        Boolean flag=true;

        if(nameData.getText().toString().equals("")) {
            showText("Enter Name",Toast.LENGTH_LONG);
            return false;
        }

        if(!myDb.safePresent(nameData.getText().toString())){
            if(!myDb.updateSafe(id,safeName)){
                showText("Error in Updating Safe",Toast.LENGTH_LONG);
                flag=false;
            }
            else {
                showText("Safe Updated Successfuly", Toast.LENGTH_LONG);
                return true;
            }
        }
        else{
            showText("Safe Already Present",Toast.LENGTH_LONG);
            flag=false;
        }
        return flag;
    }

    public Boolean DeleteSafe(int id){
        DatabaseHelper myDb=new DatabaseHelper(this);

        Boolean flag=true;

        if(nameData.getText().toString().equals("")) {
            showText("Enter Name",Toast.LENGTH_LONG);
            return false;
        }
        // Only safe id goes, and the field must still hold its name as setSafeName put it there.
        Cursor res=myDb.getMySafe(id);
        // moveToNext is false when no safe has this ID, e.g. idCheck 0, and the && then skips
        // getString on the empty cursor.
        boolean selected=res.moveToNext() && res.getString(0).equals(nameData.getText().toString());
        res.close();
        if(!selected) {
            showText("Select Safe",Toast.LENGTH_LONG);
            return false;
        }
        // deleteSafe also deletes every entry whose DatabaseId equals this ID.
        if(!myDb.deleteSafe(id)){
            showText("Error in Deleting Safe",Toast.LENGTH_LONG);
            flag=false;
        }
        else {
            showText("Safe Deleted Successfuly", Toast.LENGTH_LONG);
            return true;
        }
        return flag;
    }

    public void showText(String text, int time){

        // Any duration other than LENGTH_SHORT is shown as LENGTH_LONG.
        if(time==Toast.LENGTH_SHORT)
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * number is the count from getSafeNo; that many rows are read from a fresh query, and each
     * becomes a vertical cell holding an icon over the name; an exception in one row is shown as a
     * toast and the loop continues with the next row.
     */
    public void showSafes(int number) {

        safeLayout = findViewById(R.id.safe_layout);
        final DatabaseHelper myDb = new DatabaseHelper(this);
        Cursor res = myDb.getSafe();

        if (res.getCount() == 0) {
            res.close();
            myDb.close();
            return;
        }

        for (int i = 0; i < number; i++) {
            try {
                res.moveToNext();

                    // Column 0 is ID and column 1 is SafeName, matching the table's creation
                    // order.
                    ID=res.getInt(0);
                    safeName=res.getString(1);

                    LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    LinearLayout allignLayout = new LinearLayout(getApplicationContext());
                    allignLayout.setLayoutParams(rowLayoutParams);
                    allignLayout.setOrientation(LinearLayout.VERTICAL);

                    ImageView safeImage = new ImageView(getApplicationContext());
                    imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                    safeImage.setBackgroundResource(R.drawable.safe);
                    safeImage.setLayoutParams(imageViewParams);

                    TextView nameSafe = new TextView(getApplicationContext());
                    nameSafe.setTextSize(13);
                    nameSafe.setTypeface(Typeface.DEFAULT_BOLD);
                    nameSafe.setGravity(Gravity.CENTER_HORIZONTAL);
                    // A fixed width of 300 pixels gives every cell the same width, whatever the
                    // length of the name.
                    textViewParams.width = 300;
                    nameSafe.setTextColor(getResources().getColor(R.color.safe_name));
                    nameSafe.setText(safeName);
                    nameSafe.setLayoutParams(textViewParams);

                    allignLayout.addView(safeImage);
                    allignLayout.addView(nameSafe);

                    // The view id carries the safe's database ID for openSafe
                    allignLayout.setId(ID);

                    // The listener receives the cell itself, so openSafe can read the safe ID back
                    // from the view id.
                    allignLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            myVibrator.vibrate(vibrateTime);

                            openSafe(v);
                        }
                    });

                    safeLayout.addView(allignLayout);
            } catch (Exception e) {
                showText(e.toString(),Toast.LENGTH_SHORT);
            }
        }
        res.close();
        myDb.close();
    }

    public void openSafe(View v){

        // The view id is the safe's database ID, set when the grid was built.
        idCheck=v.getId();
        setSafeName();

        // While a mode is active, a tap only selects the safe and fills the field; the safe opens
        // only when no mode is set.
        if(addFlag!=1 && updateFlag!=1 && deleteFlag!=1){

            Intent in =new Intent(getApplicationContext(),ViewActivity.class);
            // The ID and the just-loaded name are passed as extras under the keys "selectedId" and
            // "safeName".
            in.putExtra("selectedId",v.getId());
            in.putExtra("safeName",nameData.getText().toString());
            startActivity(in);
        }
    }

    public void getMyVibratorService(){

        try {
            // If the lookup throws, the exception is shown as a toast and myVibrator stays null.
            this.myVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        catch(Exception e){
            showText(e.toString(),Toast.LENGTH_LONG);
        }
    }

    public void showAd(){

        try {
            // The app ID comes from a string resource; any failure in setting up or loading the ad
            // is shown as a toast, and the rest of onCreate still runs.
            MobileAds.initialize(this, getResources().getString(R.string.appId));

            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        catch(Exception e){
            showText(e.toString(),Toast.LENGTH_LONG);
        }
    }

    /**
     * Empty body, so the system back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {}
}
