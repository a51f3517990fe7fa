/*
 * Runs a word-spelling drill for one column. On creation it asks WordDBUtil for the column's word
 * list, and the list handler picks the first word whose IsPassed is 0 and passes it to loadWord.
 * loadWord stores that word in the shared model field, posts runnableUi to update progress, play
 * the word's audio and set the difficult-word button, then starts the spell view. Each passed word
 * is saved and the next index is loaded, and the last one opens the completion dialog. If every
 * word was already passed, a dialog offers to clear progress and restart from index 0.
 */
package com.ixleto.cooke.shelf.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.playplugin.sound.Speaker;
import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.PlugInBase;
import com.ixleto.cooke.shelf.control.WordSpellView;
import com.ixleto.cooke.shelf.db.WordDBUtil;
import com.ixleto.cooke.shelf.model.WordModel;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.pkg.PkgSearch;

import java.io.File;
import java.util.ArrayList;

public class WordSpellingActivity extends PlugInBase {

	private WordSpellView spellView;
	private TextView word_jd;
	private TextView word_b;
	private Speaker word_voice;
	private Button difficult_word;
	ArrayList<WordModel> lst = null;
	private WordModel model;
	/**
	 * Holds the progress count shown as "jd/size". The scan sets it to the index of the first
	 * unpassed word and runnableUi adds one before display, so starting at index 2 of 10 shows
	 * "3/10".
	 */
	private int jd;// 进度
	private final int iIdx = 0;
	private Handler handler = null;
	private String strDB;// 数据库

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.shelf_wordspelling_layout);
		setTitle();
		handler = new Handler();
		spellView = (WordSpellView) findViewById(R.id.smpview);
		word_jd = (TextView) findViewById(R.id.wordspelling_jd);
		word_b = (TextView) findViewById(R.id.wordspelling_b);
		word_voice = (Speaker) findViewById(R.id.shelf_word_speaker1);
		difficult_word = (Button) findViewById(R.id.difficult_word);
		// The path is derived from the course ID and kept in strDB because every later read and
		// write on this screen uses it.
		strDB = ContextData.GetBookDB(getCourseID());
		// Loading is asynchronous: the list or an error arrives later on
		// _hdl_http_GetWordSpellingList.
		WordDBUtil.getWordSpellingList(this, strDB, getColumnID(),
				_hdl_http_GetWordSpellingList);
	}

	/**
	 * Reply handler for the list load. what 2 logs msg.obj and shows the failure screen, and what
	 * 1 carries the word list in msg.obj.
	 */
	private Handler _hdl_http_GetWordSpellingList = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if (msg.what == 1) {
				lst = (ArrayList<WordModel>) msg.obj;
				try {
					if (lst == null || lst.size() == 0) {
						toInitFailed("抱歉，没发现单词！");
						return;
					}
					WordModel mdl = null;
					// The loop runs one step past the end so that, when every word is passed, j
					// reaches lst.size() and mdl is cleared. For example, with 3 passed words jd
					// ends at 3 and mdl is null, which opens the restart dialog.
					for (int j = 0; j <= lst.size(); j++) {
						jd = j;
						if (j == lst.size()) {// 加这是避免，last会越界
							mdl = null;
							break;
						}
						mdl = lst.get(j);
						int iIsPassed = mdl.IsPassed;
						if (iIsPassed == 0) {// 未拼写过的单词
							break;
						} else {
							continue;
						}
					}
					if (mdl == null) {
						DialogAgain(WordSpellingActivity.this).show();
						return;
					}
					loadWord(mdl);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Runs on the main thread through handler.post and reads the shared model and lst, so loadWord
	 * must set model before posting it.
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			// This guard keeps the displayed count from going past the list size.
			if (jd < lst.size()) {
				jd++;
			}
			word_jd.setText(jd + "/" + lst.size());
			word_b.setText(model.B);
			try {
				String strFileName = model.VoiceFile;// 取到有用的资源文件名
				String strTmpFld = ContextData
						.getReleaseFld(getColumnID());
				String strSxi = ContextData.getDataFolder()
						+ getColumnSetID() + ".sxi";
				String strTargFile = strTmpFld + strFileName;
				File f0 = new File(strTargFile);
				// The audio is extracted from the column set's .sxi package into the release
				// folder only when it is not already there, so later loads reuse the extracted
				// file.
				if(!f0.exists()){
					PkgSearch.SearchFile(strSxi,
							ContextData.getDataFolder(), "Audio", strFileName,
							strTargFile);
				}
				word_voice.load(strTargFile);
				if (word_voice != null) {
					word_voice.Play();// 播放音频文件
				}
			} catch (Exception e) {
				LogHelp.writeLog(e);
			}
			// 判断是否添加过该单词
			if (!String.valueOf(model.ZT).equals("")
					&& String.valueOf(model.ZT) != null
					&& !String.valueOf(model.ZT).equals("0")) {
				difficult_word.setText("移出难词库");
			} else {
				difficult_word.setText("加入难词库");
			}
			// The listener is replaced each time a word is shown, so clicks act on the current
			// model.
			difficult_word.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (difficult_word.getText().toString()
							.equals("加入难词库")) {
						WordDBUtil.AddWord(
								WordSpellingActivity.this,
								strDB,
								model.ID,
								getColumnSetID(),
								getColumnID(),
								_hdl_http_AddWord);
						// ZT is updated locally at once, without waiting for the database reply,
						// so the label matches if this word is shown again.
						model.ZT = model.ID;
					} else {// 从难词库移除
						WordDBUtil.DeleteWord(
								WordSpellingActivity.this,
								strDB,
								model.ID,
								_hdl_http_DeleteWord);
						model.ZT = 0L;
					}

				}
			});

		}
	};

	/**
	 * Reply handler for removal: success only changes the button label, and errors show the
	 * failure screen.
	 */
	private Handler _hdl_http_DeleteWord = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if (msg.what == 1) {
				difficult_word.setText("加入难词库");
			}
		}
	};

	/**
	 * Reply handler for adding: success only changes the button label, and errors show the failure
	 * screen.
	 */
	private Handler _hdl_http_AddWord = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2) {
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if (msg.what == 1) {
				difficult_word.setText("移除难词库");
			}
		}
	};

	/**
	 * 再次拼写对话框
	 */
	public Dialog DialogAgain(Context context) {
		// Confirming clears the column's spelling records, then resets jd and reloads the first
		// word. Cancelling closes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提醒！");
		builder.setMessage("你已经拼写完成，现在要重新练习吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 清除数据库里的数据
						WordDBUtil.deleteSpellWLearn(
								WordSpellingActivity.this,
								strDB,
								getColumnID(), new Handler() {
									@Override
									public void handleMessage(
											Message msg) {
										super.handleMessage(msg);
										if (msg.what == 2) {
											HandError(msg);
										} else {
											// 从第一个单词重新开始
											jd = 0;
											// loadWord then advances by list index from 0,
											// whatever the in-memory IsPassed flags say.
											loadWord(lst.get(0));
										}
									}
								});
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						WordSpellingActivity.this.finish();
					}
				});
		return builder.create();
	}

	/**
	 * 加载单词
	 */
	private void loadWord(WordModel mdl) {
		this.model = mdl;
		// Captured as a final local so the pass listener can compute the next index after model
		// changes.
		final int iIdx = lst.indexOf(model);
		// Posting from a new thread still runs runnableUi on the main thread, because handler was
		// created in onCreate.
		new Thread() {
			public void run() {
				handler.post(runnableUi);
			}
		}.start();
		spellView.start(model);
		spellView
				.setOnSpellPassedListener(new WordSpellView.IOnSpellPassedListener() {
					@Override
					public void onPassed(WordModel model) {// 拼写通过后写入数据库
						model.IsPassed=1;
						// The save does not block the drill. Only its errors are handled, and the
						// next word loads without waiting for the reply.
						WordDBUtil.saveWordLearned(
								WordSpellingActivity.this,
								model.Times,
								model.ID,
								strDB,
								getColumnID(), new Handler() {
									@Override
									public void handleMessage(
											Message msg) {
										super.handleMessage(msg);
										if (msg.what == 2) {
											HandError(msg);
										}
									}
								});
						// After the last index (size - 1) the completion dialog is shown instead.
						// For example, with 5 words, passing index 4 ends the drill.
						if (iIdx >= lst.size() - 1) {
							// 弹出对话框
							DialogDone(WordSpellingActivity.this).show();
						} else {
							loadWord(lst.get(iIdx + 1));
						}
					}
				});
	}

	/**
	 * Shown after the final word is passed. Its single button closes the activity.
	 */
	public Dialog DialogDone(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("拼写完成！");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						WordSpellingActivity.this.finish();
					}
				});
		return builder.create();
	}

	/** 设置标题 **/
	private void setTitle() {
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("拼写");
	}
}
