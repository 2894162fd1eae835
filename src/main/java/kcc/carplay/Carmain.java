/*
 * Activity that starts the game screen. It computes x and y scale factors from the display size
 * against the Const reference layout and stores them in Global and its own statics. It then
 * inflates the layout, publishes itself and its CarView through static fields, and puts the view's
 * thread into the start state. It also builds the high-score dialog, whose OK button writes the
 * entered name and CarView.nTime into CarView.mScore[6].
 */
package kcc.carplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

public class Carmain extends Activity {
    private CarView.CarViewThread mCarViewThread;
    public static CharSequence m_Name;
    public static CarView mCarView;
    public static Carmain mCarmain;
    public static float m_rScaleX = 0;
    public static float m_rScaleY = 0;
    public static MotionEvent mMotionEvent;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the static scale factors are already set when the layout
        // and its CarView are created.
        getResolution();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);        
        // onCreateDialog inflates through this static reference, so the dialog works only after
        // onCreate has run.
        mCarmain = this;
        mCarView = findViewById(R.id.CarView);
        mCarViewThread = mCarView.getThread();
        mCarViewThread.setGameState(CarView.CarViewThread.STATE_START);
    }
    
    private void getResolution(){
    	DisplayMetrics dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	int nWidth = dm.widthPixels;
    	int nHeight = dm.heightPixels;
    	
    	// scale relative to the 320x480 reference layout
    	Global.g_rScaleX = (float)nWidth/Const.WINDOWS_WIDTH;
    	m_rScaleX = Global.g_rScaleX;
    	Global.g_rScaleY = (float)nHeight/Const.WINDOWS_HEIGHT;
    	m_rScaleY = Global.g_rScaleY;    	
    }
    
    /**
     * The id is ignored, so every dialog request returns this same name-entry dialog.
     */
    public Dialog onCreateDialog(int id) {
    	LayoutInflater factory = LayoutInflater.from(mCarmain);
    	final View nameView = factory.inflate(R.layout.name, null);
    	final EditText playerNameEdit = nameView.findViewById(R.id.player_name_edit);
    	
    	return new AlertDialog.Builder(this).setIcon(R.drawable.star_big_on).setTitle("NEW HIGHSCORE!").setView(nameView).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	m_Name = playerNameEdit.getText();
            	// An empty name is stored as "Best" instead of an empty string.
            	if(m_Name.toString().compareTo("") == 0){
            		CarView.mScore[6].mName = "Best";
            	}
            	else{
            		CarView.mScore[6].mName = m_Name.toString();
            	}
            	CarView.mScore[6].nT = CarView.nTime;
            }
        })
        .create();
    }
}
