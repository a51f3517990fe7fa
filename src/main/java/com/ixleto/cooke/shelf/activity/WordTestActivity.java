/*
 * Runs a timed multiple-choice vocabulary quiz over the words of one column in a course's word
 * database. Loading is asynchronous: onCreate asks WordDBUtil for the list, and the handler that
 * receives it starts a countdown of forty seconds per word and builds the first question. Each
 * question shows one side of a word, A or B at random, and fills up to four options with the other
 * side of that word and of randomly drawn other words. A tap marks the choice, then load waits a
 * second off the UI thread and posts to hdl, which builds the next question or, after the last,
 * stops the timer and offers to submit. Submitting scores the test, saves the result through
 * WordDBUtil and shows the score before finishing with RESULT_OK.
 */
package com.ixleto.cooke.shelf.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.PlugInBase;
import com.ixleto.cooke.shelf.control.SoundEffectUtil;
import com.ixleto.cooke.shelf.db.WordDBUtil;
import com.ixleto.cooke.shelf.model.WordModel;
import com.ixleto.cooke.util.LogHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 词汇测试
 */
public class WordTestActivity extends PlugInBase implements View.OnClickListener{
	
	/**
	 * Static, so when the launching intent carries no extras it keeps the value an earlier
	 * instance read; it is passed unchanged to saveTestResult.
	 */
	private static int times;
	/**
	 * Database name from ContextData for the current course; used both to load the words and to
	 * save the result.
	 */
	private static String strDB;
	private MyCount mc;
	private ImageView a_dui,b_dui,c_dui,d_dui;
	private TextView word_b,word_time,word_jd,test_xza,test_xzb,test_xzc,test_xzd;
	private LinearLayout a_xz, b_xz, c_xz, d_xz;
	private WordModel mdl;
	private String strAccountID;
	
	/**
	 * Full word list from the loader; stays null until loading succeeds. Its size never changes
	 * during the quiz because testWord re-adds each word it takes out.
	 */
	ArrayList<WordModel> lst = null;
	
	/**
	 * Index of the question on screen; hdl ends the quiz once it reaches lst.size() - 1, so
	 * exactly lst.size() questions are asked.
	 */
	private int iIdx = 0;
	private int isPassed =0;//获取是否通过
	private int tureSum = 0;//正确个数
	private int score;		//得分
	private int testSum = 0;//单元测试总数
	private int avrScore = 0;//平均得分
	
	private Handler handler = null;
	/**
	 * One-based number of the question shown, capped at the list size, used in the "n/total"
	 * prefix.
	 */
	private int jd = 0;
	
	/**
	 * Words not yet asked; null before the first question, then created without the first word and
	 * shrunk by one per question.
	 */
	List<WordModel> xxList = null;
	private List<WordModel> optionList;
	private Random random;
	private int index,index2,index3;
	private WordModel model,xxmdl;
	private Bitmap bitmap = null;
	/**
	 * Both sides of the current word; an option is right when its text equals either one, since
	 * options show whichever side the question did not.
	 */
	private String ywString,hyString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.shelf_wordtest_layout);
		setTitle();
		score = 0;
		handler = new Handler();
		word_jd = (TextView) findViewById(R.id.wordspelling_jd);
		word_time = (TextView) findViewById(R.id.word_time);
		word_b = (TextView) findViewById(R.id.wordspelling_b);
		a_dui = (ImageView) findViewById(R.id.a_dui);
		b_dui = (ImageView) findViewById(R.id.b_dui);
		c_dui = (ImageView) findViewById(R.id.c_dui);
		d_dui = (ImageView) findViewById(R.id.d_dui);
		test_xza = (TextView) findViewById(R.id.test_xza);
		test_xzb = (TextView) findViewById(R.id.test_xzb);
		test_xzc = (TextView) findViewById(R.id.test_xzc);
		test_xzd = (TextView) findViewById(R.id.test_xzd);

		a_xz = (LinearLayout) findViewById(R.id.a_xz);
		b_xz = (LinearLayout) findViewById(R.id.b_xz);
		c_xz = (LinearLayout) findViewById(R.id.c_xz);
		d_xz = (LinearLayout) findViewById(R.id.d_xz);

		a_xz.setOnClickListener(this);
		b_xz.setOnClickListener(this);
		c_xz.setOnClickListener(this);
		d_xz.setOnClickListener(this);
		// strDB must be set before the load request because the later saveTestResult call reuses
		// it.
		strDB=ContextData.GetBookDB(getCourseID());
		// The result arrives on _hdl_http_GetWordTestList, which starts the timer and the first
		// question.
		WordDBUtil.getWordTestList(WordTestActivity.this, strDB,getColumnID(), _hdl_http_GetWordTestList);
	}
	
	@Override
	public void onClick(View v) {
		// Options answer nothing until the words have loaded.
		if (lst == null) return;
		int checkedId = v.getId();
		// Each branch marks the tapped option right or wrong, plays the matching sound and calls
		// load; only a right answer raises tureSum.
		switch (checkedId) {
		case R.id.a_xz:
			if (test_xza.getText().toString().equals(ywString)
					|| test_xza.getText().toString().equals(hyString)) {
				a_dui.setVisibility(View.VISIBLE);
				a_dui.setImageResource(R.drawable.dui);
				// 音效
				SoundEffectUtil.asyPlayRight(this);
				tureSum++;
				load();
			} else {
				a_dui.setVisibility(View.VISIBLE);
				a_dui.setImageResource(R.drawable.cuo);
				//音效
				SoundEffectUtil.asyPlayError(this);
				// After a wrong pick the right option is marked as well, so both marks stay
				// visible during the one-second pause.
				serchDui();
				load();
			}

			break;
		case R.id.b_xz:
			if (test_xzb.getText().toString().equals(ywString) 
					|| test_xzb.getText().toString().equals(hyString)) {
				b_dui.setVisibility(View.VISIBLE);
				b_dui.setImageResource(R.drawable.dui);
				// 音效
				SoundEffectUtil.asyPlayRight(this);
				tureSum++;
				load();
			} else {
				b_dui.setVisibility(View.VISIBLE);
				b_dui.setImageResource(R.drawable.cuo);
				//音效
				SoundEffectUtil.asyPlayError(this);
				serchDui();
				load();
			}
			break;
		case R.id.c_xz:
			if (test_xzc.getText().toString().equals(ywString)
					|| test_xzc.getText().toString().equals(hyString)) {
				c_dui.setVisibility(View.VISIBLE);
				c_dui.setImageResource(R.drawable.dui);
				// 音效
				SoundEffectUtil.asyPlayRight(this);
				tureSum++;
				load();
			} else {
				c_dui.setVisibility(View.VISIBLE);
				c_dui.setImageResource(R.drawable.cuo);
				//音效
				SoundEffectUtil.asyPlayError(this);
				serchDui();
				load();
			}
			break;
		case R.id.d_xz:

			if (test_xzd.getText().toString().equals(ywString)
					|| test_xzd.getText().toString().equals(hyString)) {
				d_dui.setVisibility(View.VISIBLE);
				d_dui.setImageResource(R.drawable.dui);
				// 音效
				SoundEffectUtil.asyPlayRight(this);
				tureSum++;
				load();
			} else {
				d_dui.setVisibility(View.VISIBLE);
				d_dui.setImageResource(R.drawable.cuo);
				//音效
				SoundEffectUtil.asyPlayError(this);
				serchDui();
				load();
			}
			break;
		}
	}
	
	/**
	 * Checks the options in order A to D and marks only the first whose text matches either side
	 * of the current word.
	 */
	private void serchDui(){
		if (test_xza.getText().toString().equals(ywString)
				|| test_xza.getText().toString().equals(hyString)) {
			a_dui.setVisibility(View.VISIBLE);
			a_dui.setImageResource(R.drawable.dui);
		} else {
			if (test_xzb.getText().toString().equals(ywString)
					|| test_xzb.getText().toString().equals(hyString)) {
				b_dui.setVisibility(View.VISIBLE);
				b_dui.setImageResource(R.drawable.dui);
			} else {
				if (test_xzc.getText().toString().equals(ywString)
						|| test_xzc.getText().toString().equals(hyString)) {
					c_dui.setVisibility(View.VISIBLE);
					c_dui.setImageResource(R.drawable.dui);
				} else {
					if (test_xzd.getText().toString().equals(ywString)
							|| test_xzd.getText().toString().equals(hyString)) {
						d_dui.setVisibility(View.VISIBLE);
						d_dui.setImageResource(R.drawable.dui);
					}
				}
			}
		}
	}
	/**
	 * Called only after lst is known to be non-empty; re-enables the options and clears the marks
	 * left by the previous answer.
	 */
	private void testWord(){
		a_xz.setClickable(true);
		b_xz.setClickable(true);
		c_xz.setClickable(true);
		d_xz.setClickable(true);
		a_dui.setVisibility(View.INVISIBLE);
		b_dui.setVisibility(View.INVISIBLE);
		c_dui.setVisibility(View.INVISIBLE);
		d_dui.setVisibility(View.INVISIBLE);
		optionList = new ArrayList<WordModel>();
		List<WordModel> nextList = new ArrayList<WordModel>();
		if (jd<lst.size()) {
			jd++;
		}
		String[] pair;
		int pick;
		// First question: pick any word, then build xxList from the rest so that word is never
		// asked again.
		if (xxList == null) {
			index = random.nextInt(lst.size());
			mdl = lst.get(index);
			optionList.add(mdl);
			pair = new String[] { mdl.A, mdl.B };
			pick = random.nextInt(pair.length);
			ywString = mdl.A;
			hyString = mdl.B;
			if (pair[pick].equals(ywString)) {
				word_b.setText(jd + "/"+ lst.size()+ ".  "+ pair[pick]);
			} else {
				word_b.setText(jd + "/"+ lst.size()+ ".  "+ pair[pick]);
			}
			// Removing and re-adding at the same index gives nextList every other word while
			// leaving lst intact.
			lst.remove(index);
			nextList = new ArrayList<WordModel>(lst);
			lst.add(index, mdl);
			xxList = new ArrayList<WordModel>(nextList);
		} else {
			// Later questions draw only from words not asked yet.
			index = random.nextInt(xxList.size());
			mdl = xxList.get(index);
			optionList.add(mdl);
			pair = new String[] { mdl.A, mdl.B };
			pick = random.nextInt(pair.length);
			ywString = mdl.A;
			hyString = mdl.B;
			if (pair[pick].equals(ywString)) {
				word_b.setText(jd + "/" + lst.size() + "." + pair[pick]);
			} else {
				word_b.setText(jd + "/" + lst.size() + "." + pair[pick]);
			}
			// Here the word is re-added at the end, so lst keeps its size but its order shifts;
			// distractors come from nextList, which excludes the asked word.
			lst.remove(mdl);
			nextList = new ArrayList<WordModel>(lst);
			lst.add(mdl);
			xxList.remove(index);
		}
		// Up to three distractors are drawn without repeats; with 3 words in total the list holds
		// 2 others, so 3 options result.
		if (nextList.size() >= 3) {
			do {
				index2 = random.nextInt(nextList.size());
				mdl = nextList.get(index2);
				optionList.add(mdl);
				nextList.remove(index2);
			} while (optionList.size() != 4);

		} else if (nextList.size() == 2) {
			do {
				index2 = random.nextInt(nextList.size());
				mdl = nextList.get(index2);
				optionList.add(mdl);
				nextList.remove(index2);
			} while (optionList.size() != 3);
		} else if (nextList.size() == 1) {
			do {
				index2 = random.nextInt(nextList.size());
				mdl = nextList.get(index2);
				optionList.add(mdl);
				nextList.remove(index2);
			} while (optionList.size() != 2);
		}
		// Options are dealt into slots in random order, each removed once placed, so the right
		// answer's slot is random too; each shows the side opposite to the question.
		if (optionList.size() == 4) {
			for (int i = 0; i < 4; i++) {
				index3 = random.nextInt(optionList.size());
				mdl = optionList.get(index3);
				if (pair[pick].equals(ywString)) {
					if (i == 0) {
						test_xza.setText(mdl.B);
						optionList.remove(index3);
					} else if (i == 1) {
						test_xzb.setText(mdl.B);
						optionList.remove(index3);
					} else if (i == 2) {
						test_xzc.setText(mdl.B);
						optionList.remove(index3);
					} else if (i == 3) {
						test_xzd.setText(mdl.B);
						optionList.remove(index3);
					}
				} else {
					if (i == 0) {
						test_xza.setText(mdl.A);
						optionList.remove(index3);
					} else if (i == 1) {
						test_xzb.setText(mdl.A);
						optionList.remove(index3);
					} else if (i == 2) {
						test_xzc.setText(mdl.A);
						optionList.remove(index3);
					} else if (i == 3) {
						test_xzd.setText(mdl.A);
						optionList.remove(index3);
					}
				}
			}
		} else if (optionList.size() == 3) {
			for (int j = 0; j < 3; j++) {
				// With three options the D slot is hidden; with two, C is hidden as well.
				d_xz.setVisibility(View.GONE);
				index3 = random.nextInt(optionList.size());
				mdl = optionList.get(index3);
				if (pair[pick].equals(ywString)) {
					if (j == 0) {
						test_xza.setText(mdl.B);
						optionList.remove(index3);
					} else if (j == 1) {
						test_xzb.setText(mdl.B);
						optionList.remove(index3);
					} else if (j == 2) {
						test_xzc.setText(mdl.B);
						optionList.remove(index3);
					}
				} else {
					if (j == 0) {
						test_xza.setText(mdl.A);
						optionList.remove(index3);
					} else if (j == 1) {
						test_xzb.setText(mdl.A);
						optionList.remove(index3);
					} else if (j == 2) {
						test_xzc.setText(mdl.A);
						optionList.remove(index3);
					}
				}
			}
		} else if (optionList.size() == 2) {
			for (int k = 0; k < 2; k++) {
				d_xz.setVisibility(View.GONE);
				c_xz.setVisibility(View.GONE);
				index3 = random.nextInt(optionList.size());
				mdl = optionList.get(index3);
				if (pair[pick].equals(ywString)) {
					if (k == 0) {
						test_xza.setText(mdl.B);
						optionList.remove(index3);
					} else if (k == 1) {
						test_xzb.setText(mdl.B);
						optionList.remove(index3);
					}
				} else {
					if (k == 0) {
						test_xza.setText(mdl.A);
						optionList.remove(index3);
					} else if (k == 1) {
						test_xzb.setText(mdl.A);
						optionList.remove(index3);
					}
				}
			}
		}
	}
	
	/**
	 * Disabling the options first keeps further taps from counting during the pause; testWord
	 * turns them back on.
	 */
	private void load(){
		a_xz.setClickable(false);
		b_xz.setClickable(false);
		c_xz.setClickable(false);
		d_xz.setClickable(false);
		// The one-second sleep runs on its own thread so the marks stay visible without blocking
		// the UI; the message then returns to hdl.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.currentThread().sleep(1000);
				} catch (Exception e) {
				}
				hdl.sendEmptyMessage(1);
			}
		}).start();
	}
	
	/**
	 * Created with the activity, so handleMessage runs on the UI thread and may touch views.
	 */
	Handler hdl = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Example with 3 words: answers at iIdx 0 and 1 advance to the next question, the
			// answer at iIdx 2 ends the quiz.
			if(iIdx >=lst.size()-1){
				mc.cancel();
				buildExitDialog(WordTestActivity.this).show();
			}else{
				iIdx+=1;
				testWord();
			}
		}
	};
	
	/**
	 * Also shown by the timer's onFinish, so a timed-out quiz is scored on the answers given so
	 * far.
	 */
	public Dialog buildExitDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("答题结束，确定提交吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//计算成绩
						score=tureSum*100/testSum;
						if(score>=90){
							//通过测试
							isPassed=1;
						}else{
							//未通过测试
							isPassed=0;
						}
						// The score dialog is shown right away rather than after the save reply.
						WordDBUtil.saveTestResult(context, strDB,getColumnID(), score, times,isPassed, _hdl_http_GetAddTest);
						buildScoreDialog(WordTestActivity.this).show();
					}

				});
		// Giving up finishes the activity without saving a result or setting RESULT_OK.
		builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
			// 按钮事件
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		return builder.create();
	}
	/**
	 * Its button is the only path in this class that returns RESULT_OK.
	 */
	public Dialog buildScoreDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("您本次测试得分" + score + "分");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						WordTestActivity.this.setResult(RESULT_OK);
						finish();
					}
				});
		return builder.create();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 计时器仅在试题加载成功后创建
		if (mc != null) {
			mc.cancel();
		}
	}
	
	private void setTitle() {
		Intent intent = getIntent();
		Bundle  bund=intent.getExtras();
		// Without extras, times keeps its earlier static value.
		if(bund!=null){
			times = bund.getInt("times");
		}
		mAbTitleBar = getTitleBar();
		mAbTitleBar.setTitleText("测试");
	}
	//异步加载单元测试试题
	final Handler _hdl_http_GetWordTestList = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// what 2 is a load failure and is logged with its message; what 1 carries the word
			// list in msg.obj.
			if (msg.what == 2) {
				LogHelp.writeLog(msg.obj.toString());
				toInitFailed("抱歉，获取数据出错！");
			} else if (msg.what == 1) {
				try {
					random = new Random();
					lst = (ArrayList<WordModel>) msg.obj;
					if (lst.size() == 0) {
						toInitFailed("对不起,没发现单词！");
						return;
					}
					testSum = lst.size();
					// Forty seconds per word, ticking every second: 3 words give 120000 ms, shown
					// near "02:00".
					mc = new MyCount(lst.size() * 40 * 1000, 1000);
					mc.start();
					testWord();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	//插入考试结果
	final static Handler _hdl_http_GetAddTest = new Handler() {
		// Result of saving the test: success needs no action, failure is only logged.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				
				break;
			case 2:
				LogHelp.writeLog(msg.obj.toString());
				break;
			default:

			}
		}
	};
	
	/**
	 * Countdown for the whole quiz; each tick rewrites word_time on the UI.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The remaining milliseconds are shown as minutes and seconds, minutes past 59 too.
			String time = String.format("%02d:%02d", millisUntilFinished / 60000, millisUntilFinished / 1000 % 60);
			word_time.setText(time);
		}

		@Override
		public void onFinish() {
			// On time-out the clock is pinned to zero and the submit dialog appears even
			// mid-question.
			word_time.setText("00:00");
			buildExitDialog(WordTestActivity.this).show();
		}
	}
}
