/*
 * Splits an entered whole amount into pieces of at most 5000 and shows them joined by dashes,
 * followed by chunkTotal and chunkTally. ok reads the field, resets the state that ghanmain
 * appends to and runs the split; a toast marks the step where the two counts meet.
 */
package com.mellenix.in;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class Demo  extends AppCompatActivity {


    public TextView resultView;
    public EditText amountInput;
    public String amountText;
    public int amount;
    public int remaining;
    public int chunk;
    /**
     * Raw list holding the boxed Integer pieces.
     */
    public List chunks = new ArrayList<>();

    public String resultText = "";
    public int index,chunkTotal,chunkCount ,chunkTally = 0;


    /**
     * Example 12000: chunkCount is 2 and the loop makes three passes, adding 5000, 5000 and the
     * 2000 remainder, so resultView shows -5000-5000-2000-3-3. The extra pass leaves room for a
     * remainder; 10000 gives -5000-5000-2-2 with the last pass adding nothing.
     */
    public void ghanmain() {
        if (amount == 5000) {
            chunk = 5000;
            chunks.add(chunk);
            chunkTally = 1;
            chunkTotal = 1;

            if (chunkTotal == chunkTally) {

                Toast.makeText(this, "KHATAM1", Toast.LENGTH_SHORT).show();
            }

        } else {
            remaining = amount;
            // Integer division truncates; an amount of 0 adds no pieces and shows -0-0.
            chunkCount = (remaining / 5000);
            chunkTotal = chunkCount;
            for (index = 0; index <= chunkCount; index++) {
                if (remaining >= 5000) {
                    chunkTally = chunkTally + 1;
                    chunk = 5000;
                    remaining = remaining - chunk;
                    chunks.add(chunk);

                    if (chunkTotal == chunkTally) {
                        Toast.makeText(this, "KHATAM2", Toast.LENGTH_SHORT).show();
                    }


                } else if (remaining > 0) {
                    chunk = remaining;
                    chunks.add(chunk);
                    chunkTally = chunkTally + 1;
                    chunkTotal = chunkTotal + 1;

                    if (chunkTotal == chunkTally) {
                        Toast.makeText(this, "KHATAM3", Toast.LENGTH_SHORT).show();
                    }


                }
            }

        }


        for (int i = 0, size = chunks.size(); i < size; i++) {
            resultText = resultText + "-" + chunks.get(i);
        }

        resultText = resultText + "-" + chunkTotal;
        resultText = resultText + "-" + chunkTally;

        resultView.setText(resultText);

    }








    public void ok(View view) {
        try {

            // ghanmain appends to chunks, resultText and chunkTally, so they are reset before each
            // run; chunkTotal is reassigned there.
            chunks.clear();
            resultText = "";
            chunkTally =0;

            amountText = amountInput.getText().toString();
            // parseInt throws on empty, non-numeric or out-of-int-range text; the catch then shows
            // the toast and the field keeps its text.
            amount = Integer.parseInt(amountText);

            ghanmain();

            //Reset Field
            amountInput.setText("");


        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Enter Amount", Toast.LENGTH_SHORT).show();

        }
    }







    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo);
        resultView = (TextView) findViewById(R.id.txt);
        amountInput = (EditText) findViewById(R.id.edt);

    }
}
