package com.mellenix.in;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Bank picker for DMT_Add_Bene: lists the banks from URLS.ClickBankList and returns the tapped
 * bank's name and IFSC under OperatorSelectionActivity's circle keys.
 */
public class BankSelectionActivity extends Activity {
    public ListView bankList;
    public AlertDialog loadingDialog;
    public ArrayList<String> names = new ArrayList<>(), ifscs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
        bankList = findViewById(R.id.list_bank);
        bankList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra(OperatorSelectionActivity.RESULT_CIRCLCODE, names.get(position));
            intent.putExtra(OperatorSelectionActivity.RESULT_CIRCLEID, ifscs.get(position));
            setResult(RESULT_OK, intent);
            finish();
        });
        new DownloadJSON().execute();
    }

    public void bk(View view) {
        finish();
    }

    public class DownloadJSON extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
            loadingDialog = FormTask.loader(BankSelectionActivity.this, R.layout.custome_dialog_loader);
        }

        @Override
        public String doInBackground(String... params) {
            return FormTask.post(URLS.ClickBankList, "token", "-1587173893");
        }

        @Override
        public void onPostExecute(String result) {
            loadingDialog.dismiss();
            try {
                JSONArray banks = new org.json.JSONObject(result).getJSONArray("result").getJSONObject(0).getJSONArray("banks");
                for (int i = 0; i < banks.length(); i++) {
                    names.add(banks.getJSONObject(i).getString("bank_name"));
                    ifscs.add(banks.getJSONObject(i).getString("ifsc"));
                }
                bankList.setAdapter(new ArrayAdapter<>(BankSelectionActivity.this, android.R.layout.simple_list_item_1, names));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(BankSelectionActivity.this, "Kindly Check Transaction Status", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
