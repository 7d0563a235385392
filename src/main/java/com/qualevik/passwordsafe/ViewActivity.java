/*
 * Lists the name/value entries stored under one safe and lets the user add, change or delete them.
 * onCreate reads the safe id and name from the launching intent and wires the toolbar images, then
 * showData builds one tappable row per database record, tagging each row view with that record's
 * id. Tapping a row stores the id in idCheck, and setValue copies the record's name and value into
 * the edit fields. The add, update and delete images each pick one mode flag and show the input
 * panel, and the save image carries out the chosen mode. After a successful save, refreshPage
 * restarts the screen so the list is rebuilt from the database.
 */
package com.qualevik.passwordsafe;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ViewActivity extends AppCompatActivity {

    /**
     * Vibration length passed to Vibrator.vibrate, which reads it as milliseconds; it is parsed
     * from a string resource in onCreate.
     */
    int vibrateTime;
    Vibrator myVibrator;
    DatabaseHelper myDb;
    LinearLayout oprateLayout, newDataLayout, dataLayout;
    EditText nameData, valueData;
    ImageView addImage, deleteImage, updateImage, saveImage, backImage, closeImage;
    /**
     * idCheck holds the database id of the row last tapped and is reset to 0 by the close image.
     * selectedId is the safe whose entries are listed. Each add, update and delete image sets its
     * own flag to 1 and the other two to 0, so at most one flag is 1 when save runs.
     */
    int idCheck, selectedId, addFlag, updateFlag, deleteFlag;
    String safeName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);
        // The ad setup and the vibrator lookup each catch their own exceptions and report them as
        // a toast, so a failure there does not stop the rest of onCreate.
        showAd();
        getMyVibratorService();
        // parseInt throws if the resource text is not a whole number, which would end onCreate
        // here.
        vibrateTime = Integer.parseInt(getResources().getString(R.string.vibrate_time));
        Intent intent = getIntent();
        // With no extra the safe id falls back to 0, and safeName is null; both are handed on
        // unchanged by refreshPage.
        selectedId = intent.getIntExtra("selectedId", 0);
        safeName = intent.getStringExtra("safeName");

        oprateLayout = findViewById(R.id.oprate_layout);
        newDataLayout = findViewById(R.id.new_value_layout);
        dataLayout = findViewById(R.id.data_layout);

        addImage = findViewById(R.id.add_image);
        deleteImage = findViewById(R.id.delete_image);
        updateImage = findViewById(R.id.update_image);
        saveImage = findViewById(R.id.save_image);
        backImage = findViewById(R.id.back_image);
        closeImage = findViewById(R.id.close_image);

        nameData = findViewById(R.id.name);
        valueData = findViewById(R.id.value);

        addFlag = 0;
        updateFlag = 0;
        deleteFlag = 0;

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myVibrator must already be set, which is why getMyVibratorService runs before
                // any listener is attached.
                myVibrator.vibrate(vibrateTime);
                saveImage.setImageResource(R.mipmap.save);
                // The fields are cleared so a new entry never starts from the values of a
                // previously tapped row.
                nameData.setText("");
                valueData.setText("");
                newDataLayout.setVisibility(View.VISIBLE);
                addFlag = 1;
                updateFlag = 0;
                deleteFlag = 0;
                addImage.setImageResource(R.mipmap.add_on);
                updateImage.setImageResource(R.mipmap.update);
                deleteImage.setImageResource(R.mipmap.delete);
                saveImage.setImageResource(R.mipmap.save);
            }
        });

        updateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myVibrator.vibrate(vibrateTime);
                saveImage.setImageResource(R.mipmap.save);
                nameData.setText("");
                valueData.setText("");
                // The fields are cleared and then refilled from the row in idCheck. If no row has
                // been tapped, or the lookup finds nothing, they stay empty.
                setValue();
                newDataLayout.setVisibility(View.VISIBLE);
                addFlag = 0;
                updateFlag = 1;
                deleteFlag = 0;
                addImage.setImageResource(R.mipmap.add);
                updateImage.setImageResource(R.mipmap.update_on);
                deleteImage.setImageResource(R.mipmap.delete);
                saveImage.setImageResource(R.mipmap.save);
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myVibrator.vibrate(vibrateTime);
                saveImage.setImageResource(R.mipmap.save);
                nameData.setText("");
                valueData.setText("");
                // Delete needs the selected row's name and value in the fields, because DeleteData
                // compares them with the stored record before removing it.
                setValue();
                newDataLayout.setVisibility(View.VISIBLE);

                addFlag = 0;
                updateFlag = 0;
                deleteFlag = 1;
                addImage.setImageResource(R.mipmap.add);
                updateImage.setImageResource(R.mipmap.update);
                deleteImage.setImageResource(R.mipmap.delete_on);
                saveImage.setImageResource(R.mipmap.save);
            }
        });

        // The system back button is ignored by onBackPressed, so this image is the screen's way
        // back to SafeActivity. The flags are cleared first.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myVibrator.vibrate(vibrateTime);
                addFlag = 0;
                updateFlag = 0;
                deleteFlag = 0;
                addImage.setImageResource(R.mipmap.add);
                updateImage.setImageResource(R.mipmap.update);
                deleteImage.setImageResource(R.mipmap.delete);
                Intent intent = new Intent(getApplicationContext(), SafeActivity.class);
                startActivity(intent);
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myVibrator.vibrate(vibrateTime);
                saveImage.setImageResource(R.mipmap.save);
                addImage.setImageResource(R.mipmap.add);
                updateImage.setImageResource(R.mipmap.update);
                deleteImage.setImageResource(R.mipmap.delete);
                nameData.setText("");
                valueData.setText("");
                // Dropping the selection means a later update or delete must start from a freshly
                // tapped row.
                idCheck = 0;
                addFlag = 0;
                updateFlag = 0;
                deleteFlag = 0;
                newDataLayout.setVisibility(View.INVISIBLE);
            }
        });

        saveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myVibrator.vibrate(vibrateTime);
                // The three checks run in turn, but only one flag can be 1. On failure the flag
                // stays set, so the user can correct the fields and press save again.
                if (addFlag == 1) {
                    if (AddData()){
                        addFlag = 0;
                        nameData.setText("");
                        valueData.setText("");
                        newDataLayout.setVisibility(View.INVISIBLE);
                        addImage.setImageResource(R.mipmap.add);
                        saveImage.setImageResource(R.mipmap.save_on);
                        refreshPage();
                    }
                }
                if (updateFlag == 1){
                    // The record is chosen by idCheck and placed in the current safe. The name and
                    // value come from the same fields that UpdateData validates.
                    if (UpdateData(idCheck, selectedId, nameData.getText().toString(), valueData.getText().toString())){
                        updateFlag = 0;
                        nameData.setText("");
                        valueData.setText("");
                        newDataLayout.setVisibility(View.INVISIBLE);
                        updateImage.setImageResource(R.mipmap.update);
                        saveImage.setImageResource(R.mipmap.save_on);
                        refreshPage();
                    }
                }
                if (deleteFlag == 1){
                    if (DeleteData(idCheck)){
                        deleteFlag = 0;
                        nameData.setText("");
                        valueData.setText("");
                        newDataLayout.setVisibility(View.INVISIBLE);
                        deleteImage.setImageResource(R.mipmap.delete);
                        saveImage.setImageResource(R.mipmap.save_on);
                        refreshPage();
                    }
                }
            }
        });
        // Rows are built last, after myVibrator and the field views are ready, because each row's
        // click handler uses them.
        showData();
    }

    /**
     * The body is empty and super is not called, so the system back press neither finishes nor
     * leaves this screen.
     */
    @Override
    public void onBackPressed(){

    }

    /**
     * Starting a fresh copy with the same extras, and finishing this one, resets the flags and
     * fields. It also rebuilds the list, which showData only appends to and never clears.
     */
    public void refreshPage(){
        Intent in = new Intent(getApplicationContext(), ViewActivity.class);
        in.putExtra("selectedId", selectedId);
        in.putExtra("safeName", safeName);
        startActivity(in);
        finish();
    }

    /**
     * The record is read from column 0 as the name and column 1 as the value. When the cursor is
     * empty, the fields keep whatever the caller left in them.
     */
    public void setValue(){
        DatabaseHelper myDb = new DatabaseHelper(this);
        Cursor res = myDb.getMyData(idCheck);
        if (res.getCount() == 0) {
            res.close();
            myDb.close();
            return;
        }
        res.moveToNext();
        nameData.setText(res.getString(0));
        valueData.setText(res.getString(1));
        res.close();
        myDb.close();
    }

    public Boolean AddData(){
        DatabaseHelper myDb = new DatabaseHelper(this);
        boolean isInserted;
        // Name and value must both be non-empty, and the exact name/value pair must not already
        // exist in this safe. Each failed check shows its own toast and returns false without
        // inserting.
        if (nameData.getText().toString().equals("")){
            showText("Enter Name", Toast.LENGTH_LONG);
            return false;
        }
        if (valueData.getText().toString().equals("")){
            showText("Enter Value", Toast.LENGTH_LONG);
            return false;
        }
        if (myDb.dataPresent(selectedId, nameData.getText().toString(), valueData.getText().toString())){
            showText("Data Already Present", Toast.LENGTH_LONG);
            return false;
        }
        isInserted = myDb.insertData(selectedId, nameData.getText().toString(), valueData.getText().toString());

        if (isInserted == true) {
            showText("Data Added Successfuly", Toast.LENGTH_LONG);
            return true;
        } else {
            showText("Error in Adding Data", Toast.LENGTH_LONG);
            return false;
        }
    }

    /**
     * The checks read the edit fields directly, not the name and value parameters. The caller
     * passes the same field texts, so they agree.
     */
    public Boolean UpdateData(int id, int Safeid, String name, String value){
        DatabaseHelper myDb = new DatabaseHelper(this);
        boolean isUpdate;
        if (nameData.getText().toString().equals("")){
            showText("Enter Name", Toast.LENGTH_LONG);
            return false;
        }
        if (valueData.getText().toString().equals("")){
            showText("Enter Value", Toast.LENGTH_LONG);
            return false;
        }
        // A save that leaves both fields unchanged matches the row's own stored pair and is turned
        // away here as already present.
        if (myDb.dataPresent(selectedId, nameData.getText().toString(), valueData.getText().toString())){
            showText("Data Already Present", Toast.LENGTH_LONG);
            return false;
        }
        isUpdate = myDb.updateData(id, Safeid, name, value);
        if (isUpdate == true) {
            showText("Data Updated Successfuly", Toast.LENGTH_LONG);
            return true;
        } else {
            showText("Error in Updating Data", Toast.LENGTH_LONG);
            return false;
        }
    }

    public Boolean DeleteData(int id){
        DatabaseHelper myDb = new DatabaseHelper(this);
        // The row removed is chosen by idCheck, and the fields must still hold its name and value
        // as setValue put them there.
        if (nameData.getText().toString().equals("")){
            showText("Select Data", Toast.LENGTH_LONG);
            return false;
        }
        Cursor res = myDb.getMyData(id);
        // Because of the && short-circuit, an empty cursor makes moveToNext false before getString
        // is called. If the name field was edited after tapping, for example from "mail" to
        // "mail2", the comparison fails and nothing is deleted.
        boolean selected = res.moveToNext() && res.getString(0).equals(nameData.getText().toString()) && res.getString(1).equals(valueData.getText().toString());
        res.close();
        if (!selected){
            showText("Select Data", Toast.LENGTH_LONG);
            return false;
        }
        boolean isDelete = myDb.deleteData(id);
        if (isDelete == true) {
            showText("Data Deleted Successfuly", Toast.LENGTH_LONG);
            return true;
        } else {
            showText("Error in Deleting Data", Toast.LENGTH_LONG);
            return false;
        }
    }

    public void UpdateData(){
        DatabaseHelper myDb = new DatabaseHelper(this);
    }

    /**
     * The view is looked up again here, so the rows go into the current layout's container.
     */
    public void showData() {
        dataLayout = findViewById(R.id.data_layout);
        int i = 0;
        DatabaseHelper myDb = new DatabaseHelper(this);
        Cursor res = myDb.getMySafeData(selectedId);
        // An empty safe returns early and leaves the container as the layout defines it.
        if (res.getCount() == 0) {
            res.close();
            myDb.close();
            return;
        }
        while (res.moveToNext()) {
            // i counts rows as they are read, so the serial shown starts at "1. " and follows
            // cursor order.
            i++;
            try {
                // The safe-level query puts the record id in column 0 and the name and value in
                // columns 2 and 3. This differs from getMyData in setValue, which returns name and
                // value as columns 0 and 1.
                int id = res.getInt(0);
                String data_name = res.getString(2);
                String data_value = res.getString(3);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                LinearLayout myLayout = new LinearLayout(getApplicationContext());
                myLayout.setLayoutParams(layoutParams);
                myLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView srNo = new TextView(getApplicationContext());
                srNo.setTextSize(18);
                srNo.setTypeface(Typeface.DEFAULT_BOLD);
                srNo.setTextColor(getResources().getColor(R.color.safe_name));
                // Margins given to setMargins are raw pixels, while setTextSize(float) takes
                // scaled pixels.
                layoutParams1.setMargins(0, 10, 10, 10);
                srNo.setText(String.valueOf(i) + ". ");
                srNo.setLayoutParams(layoutParams1);

                TextView sName = new TextView(getApplicationContext());
                sName.setTextSize(16);
                sName.setTypeface(Typeface.DEFAULT_BOLD);
                sName.setTextColor(getResources().getColor(R.color.safe_name));
                final float scale = getBaseContext().getResources().getDisplayMetrics().density;
                // Converts 135 density-independent pixels to pixels, rounding to the nearest whole
                // number. At density 2.0 this gives 135*2+0.5=270.5, cast to 270. At 1.5 it gives
                // 203.
                int pixels = (int) (135 * scale + 0.5f);
                layoutParams2.width = pixels;
                layoutParams2.setMargins(10, 10, 0, 10);
                sName.setText(data_name);
                sName.setLayoutParams(layoutParams2);

                TextView sCollon = new TextView(getApplicationContext());
                sCollon.setTextSize(16);
                sCollon.setTypeface(Typeface.DEFAULT_BOLD);
                sCollon.setTextColor(getResources().getColor(R.color.safe_name));
                layoutParams3.setMargins(15, 10, 15, 10);
                sCollon.setText(":");
                sCollon.setLayoutParams(layoutParams3);

                TextView sValue = new TextView(getApplicationContext());
                sValue.setTextSize(16);
                // Same rounding for a 130 dp value column. At density 1.5 this gives 195.5, cast
                // to 195.
                int pixelsValue = (int) (130 * scale + 0.5f);
                layoutParams4.width = pixelsValue;
                layoutParams4.setMargins(0, 10, 10, 10);
                sValue.setTextColor(getResources().getColor(R.color.value_color));
                sValue.setText(data_value);
                sValue.setLayoutParams(layoutParams4);

                myLayout.addView(srNo);
                myLayout.addView(sName);
                myLayout.addView(sCollon);
                myLayout.addView(sValue);
                // Storing the database id as the view id is how oprate learns which record was
                // tapped.
                myLayout.setId(id);

                myLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myVibrator.vibrate(vibrateTime);
                        oprate(v);
                    }
                });

                dataLayout.addView(myLayout);
            } catch (Exception e) {
                showText(e.toString(), Toast.LENGTH_SHORT);
            }
        }
        res.close();
        myDb.close();
    }

    /**
     * Selecting a row only loads it into the fields. The mode flags stay as they were, so save
     * still acts on whichever mode was last chosen.
     */
    public void oprate(View view){
        idCheck = view.getId();
        setValue();
    }

    /**
     * Any length other than Toast.LENGTH_SHORT is shown as a long toast.
     */
    public void showText(String text, int length){
        if (length == Toast.LENGTH_SHORT){
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
    }

    public void getMyVibratorService() {
        try {
            myVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        } catch(Exception e){
            showText(e.toString(), Toast.LENGTH_LONG);
        }
    }

    public void showAd(){
        try {
            // The ads SDK is initialised with the app id from resources before the request is
            // built and loaded into the layout's ad view.
            MobileAds.initialize(this, getResources().getString(R.string.appId));
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e){
            showText(e.toString(), Toast.LENGTH_LONG);
        }
    }
}
