// Stand-in for the help-desk SDK's SolutionArticleListActivity (com.ralrolor.mobihelp.activity):
// lists the solution articles kept in the SDK's database, with ways to contact support and to see
// the user's conversations.
package com.ralrolor.mobihelp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ralrolor.mobihelp.storage.ArticleDao;

public class SolutionArticleListActivity extends Activity {
    private ArticleDao articleDao;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Support");
        articleDao = new ArticleDao(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(newButton("Contact us", FeedbackActivity.class));
        layout.addView(newButton("My conversations", TicketListActivity.class));
        TextView emptyView = new TextView(this);
        emptyView.setText("No articles");
        layout.addView(emptyView);
        ListView listView = new ListView(this);
        listView.setEmptyView(emptyView);
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{"title"}, new int[]{android.R.id.text1}, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showArticle(String.valueOf(id));
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    private Button newButton(String text, final Class<? extends Activity> activity) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SolutionArticleListActivity.this, activity));
            }
        });
        return button;
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.changeCursor(articleDao.queryAll());
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        articleDao.close();
        super.onDestroy();
    }

    private void showArticle(String articleId) {
        Cursor cursor = articleDao.queryById(articleId);
        if (cursor.moveToFirst()) {
            new AlertDialog.Builder(this)
                    .setTitle(cursor.getString(cursor.getColumnIndex("title")))
                    .setMessage(Html.fromHtml(cursor.getString(cursor.getColumnIndex("description"))))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        cursor.close();
    }
}
