/*
 * Lets the user pick one of two bet styles for the MatrixInfo passed in the "Info" bundle, then
 * opens SanD with it. Each button sets config.styleType, resets config.secondaryCount to
 * getTotalSlots(), and sends the same object in a fresh bundle under the same keys. Without the
 * incoming bundle the screen shows an error and finishes before any button is wired.
 */
package com.valnolix.main;

import model.Constants;
import model.MatrixInfo;

import app.lottery.BaseActivity;
import app.lottery.ViewUtils;

import app.lottery.types.BetStyle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnolix.controls.MyButton;

public class Entrance extends BaseActivity {

    MyButton xzjzButton;
    MyButton wsjzButton;
    Bundle infoBundle;
    MatrixInfo matrixInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_entrance);

        xzjzButton = (MyButton) this.findViewById(R.id.btnXZJZ);
        wsjzButton = (MyButton) this.findViewById(R.id.btnWSJZ);

        // 从Bundle里面接收数据，并设置标题
        infoBundle = this.getIntent().getBundleExtra("Info");
        // A missing bundle ends the activity here; the return stops the rest of setup from
        // touching null data.
        if (infoBundle == null) {

            ViewUtils.showMessage(this, "数据传输出错，请重新启动软件");
            this.finish();
            return;
        }

        matrixInfo = (MatrixInfo)infoBundle.get("MatrixInfo");
        // The title is looked up in Constants.titles by the matrix type.
        this.setTitle((String) Constants.titles.get(matrixInfo.type));

        ViewUtils.styleRedButton(xzjzButton);
        ViewUtils.styleRedButton(wsjzButton);
        xzjzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both handlers modify the shared matrixInfo field, so a later click overwrites
                // the style chosen earlier.
                matrixInfo.config.styleType = BetStyle.XZJZ;
                matrixInfo.config.secondaryCount = matrixInfo.getTotalSlots();
                Intent intent = new Intent(Entrance.this, SanD.class);
                Bundle infoBundle = new Bundle();
                // Keys "Info" and "MatrixInfo" match the ones read in onCreate, so SanD can read
                // the bundle the same way.
                infoBundle.putSerializable("MatrixInfo", matrixInfo);
                intent.putExtra("Info", infoBundle);
                Entrance.this.startActivity(intent);
            }
        });

        wsjzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                matrixInfo.config.styleType = BetStyle.WSJZ;
                matrixInfo.config.secondaryCount = matrixInfo.getTotalSlots();
                Intent intent = new Intent(Entrance.this, SanD.class);
                Bundle infoBundle = new Bundle();
                infoBundle.putSerializable("MatrixInfo", matrixInfo);
                intent.putExtra("Info", infoBundle);
                Entrance.this.startActivity(intent);
            }
        });
    }
}
