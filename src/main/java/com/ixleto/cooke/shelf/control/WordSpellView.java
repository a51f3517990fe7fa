/*
 * Runs a word spelling game drawn straight onto the view. start trims the string in A, cuts it
 * into shuffled fragments of one to three characters, places them evenly on a circle below a title
 * band, and slides them out from the centre while fading them in on a background thread. Touches
 * are tested against each fragment and the undo button. A tapped fragment flies to the answer
 * line, is hidden and appended to the chosen list. Once all fragments are chosen, their joined
 * text is compared with A: a match reaches the listener through a Handler, and a mismatch restarts
 * the round.
 */
package com.ixleto.cooke.shelf.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.ixleto.cooke.shelf.model.WordModel;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

/***
 *单词拼写游戏
 *
 */
public class WordSpellView extends SurfaceView {

	/**
	 * Called through the Handler once every fragment is chosen and the joined text equals A,
	 * ignoring case.
	 */
	public interface IOnSpellPassedListener
	{
		public void onPassed(WordModel wordModel);
	}
	
	/**
	 * Each constructor ends in init, so drawing is turned on however the view is created.
	 */
	public WordSpellView(Context context) {
		super(context);
		init();
	}
	
	public WordSpellView(Context context,AttributeSet attrs){
		super(context,attrs);
		init();
	}
	
	public WordSpellView(Context context,AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		init();
	}
	
	public void setOnSpellPassedListener(IOnSpellPassedListener l)
	{
		this._onPassedListener = l;
	}
	
	public void setWordModel(WordModel wordModel)
	{
		this._word = wordModel;
	}
	
	/**
	 * Left empty on purpose: the view positions and paints its fragments itself and has no child
	 * views to lay out.
	 */
	@Override 
	protected void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
	}

	
	private void init()
	{
		// SurfaceView skips onDraw by default, so without this call no fragment, answer text or
		// undo button would ever appear.
		this.setWillNotDraw(false);
	}
	
	/**
	 * Needs the view to have its size already, because the centre and the radius come from
	 * getWidth and getHeight. A null model or an empty A returns at once and keeps the previous
	 * round.
	 */
	public void start(WordModel wordModel)
	{
		if(wordModel==null||wordModel.A.isEmpty()) return;
		// Trims the caller's own model, so the later case-insensitive check compares against the
		// trimmed text.
		wordModel.A=wordModel.A.trim();
		// With an 800x1200 view and a 100 title band, the centre is (400, 650) and the radius is
		// min(400, 550) - 80 = 320.
		_ptCenter = new Point(this.getWidth() / 2, _iTitleHeight
				+ (this.getHeight() - _iTitleHeight) / 2);
		int iR = Math.min(this.getWidth()/2, (this.getHeight()-_iTitleHeight)/2)-80;
		this._word = wordModel;
		// A fresh chosen list clears the answer, which also happens when a wrong answer restarts
		// the round.
		this._lstChoosed=new ArrayList<LetterObject>();
		this._lstLetterObj = splitWord(this._word.A);
		setPosition(this._lstLetterObj, this._ptCenter, iR, 500, 50);
		
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				try
				{
					int iTotalSpt=0;
					// Moves every fragment one step per tick. The break at 500 ms gives ten moves
					// and nine 50 ms sleeps, matching the ten steps set in initAnimate.
					while(true)
					{
						for(int i=0;i<_lstLetterObj.size();i++)
						{
							LetterObject obj=_lstLetterObj.get(i);
							Point pt=obj.getCurrentPoint();
							pt.x += obj.getXStep();
							pt.y += obj.getYStep();
							int iAlp=obj.getAlpha();
							iAlp+=obj.getAlpStep();
							obj.setAlpha(iAlp);
						}
						postInvalidate();
						iTotalSpt += 50;
						if(iTotalSpt>=500)
						{
							break;
						}
						Thread.sleep(50);
					}
				}
				 catch(Exception ex)
				 {
					 Log.println(1, "WordSpellView", ex.toString());
				 }
			}
			
		}).start();
		
	}
	
	/**
	 * Returns an empty list if anything throws, since the catch only logs the error.
	 */
	private ArrayList<LetterObject> splitWord(String strWord) {
		ArrayList<LetterObject> lstRslt = new ArrayList<LetterObject>();
		ArrayList<LetterObject> lstLetter = new ArrayList<LetterObject>();
		
		String str = strWord;
		Random random = new Random();
		
		try {
			final int iSubMaxLen=3;
			ArrayList<String> lstAffix=new ArrayList<String>();
			lstAffix.add("er");
			lstAffix.add("or");
			lstAffix.add("ir");
			lstAffix.add("ing");
			lstAffix.add("es");
			lstAffix.add("ing");
			lstAffix.add("ed");
			lstAffix.add("oo");
			
			//1、先取出标识的词，分割一次
			boolean bFlag=true;
			// While affixes keep matching, an affix at position 0 becomes its own fragment, and
			// any text before one is cut at random into pieces no longer than both the limit of 3
			// and the affix's position. With "reading", "ing" is found at 4, so 1 to 3 characters
			// are cut first; "ing" is later taken whole. After the first miss, bFlag stays false
			// and the rest is cut at random.
			while (str.length() > 0) {
				
				JSONObject objNext=null;
				if(bFlag)
				{
					objNext=GetFirstAffix(lstAffix,str);
				}
				int iLen=1;
				if(objNext==null)
				{
					bFlag=false;
					int iMaxLen=Math.min(iSubMaxLen, str.length());
					iLen=random.nextInt(iMaxLen)+1;
				}
				else
				{
					int iIdx=objNext.getInt("Idx");
					String strAffix=objNext.getString("Affix");
					if(iIdx==0)
					{
						iLen=strAffix.length();
					}
					else
					{
						int iMaxLen=Math.min(iSubMaxLen, iIdx);
						iLen=random.nextInt(iMaxLen)+1;
					}
				}
				
				String strPart = str.substring(0, iLen);
				LetterObject obj = new LetterObject();
				obj.setLetter(strPart);
				lstLetter.add(obj);
				str = str.substring(strPart.length());
			}
			
			//2、如果只分出一段，重新随机分割，直到多于一段
			if(lstLetter.size()==1&&strWord.length()>1)
			{
				while(lstLetter.size() == 1)
				{
					lstLetter = new ArrayList<LetterObject>();
					str = strWord;
					while (str.length() > 0) {
						int iMaxLen=Math.min(iSubMaxLen, str.length());
						int iLen=random.nextInt(iMaxLen)+1;
						String strPart = str.substring(0, iLen);
						LetterObject obj = new LetterObject();
						obj.setLetter(strPart);
						lstLetter.add(obj);
						str = str.substring(strPart.length());
					}
				}
			}
			
			//3、随机分配顺序
			int iCount=lstLetter.size();
			// Shuffles by taking a random remaining element each time, so every fragment is moved
			// exactly once.
			for(int i=0;i<iCount;i++)
			{
				int iIdx=random.nextInt(lstLetter.size());
				LetterObject obj=lstLetter.remove(iIdx);
				lstRslt.add(obj);
			}
		} catch (Exception ex) {
			Log.println(1, "WordSpellView", ex.toString());
		}
		return lstRslt;
	}

	/**
	 * Returns null when no affix occurs. Otherwise it returns the earliest match and its position,
	 * compared in lower case. When positions tie, the affix listed first wins, because only a
	 * strictly smaller position replaces the current one.
	 */
	private JSONObject GetFirstAffix(ArrayList<String> lstAffix, String str) throws Exception {
		JSONObject obj =null;
		
		int iIdx=-1;
		String strAffix="";
		String strLower=str.toLowerCase();
		for(int i=0;i<lstAffix.size();i++)
		{
			String strTmp=lstAffix.get(i).toLowerCase();
			int iPos=strLower.indexOf(strTmp);
			if(iPos>-1)
			{
				if(iIdx==-1)
				{
					iIdx=iPos;
					strAffix=strTmp;
				}
				else if(iPos<iIdx)
				{
					iIdx=iPos;
					strAffix=strTmp;
				}
			}
		}
		
		if(iIdx>-1)
		{
			obj=new JSONObject();
			obj.put("Idx", iIdx);
			obj.put("Affix", strAffix);
		}
		
		return obj;
	}

	private void setPosition(ArrayList<LetterObject> lst, Point ptCenter,
			int iR, int iTotalDura, int iInterv) {
		if (lst == null || lst.size() == 0) return;

		int iMinAlp = 0;
		
		float f=iTotalDura*1f/iInterv;
		
		// Spreads the fragments evenly around the circle, for example 90 degrees apart for four.
		// The starting angle is 2π divided by a random value from 1 to 10.
		double dDis=2*3.1415926/lst.size();
		
		double dAngle=2*3.1415926/(new Random().nextInt(10)+1);
		for (int i = 0; i < lst.size(); i++) {
			LetterObject obj = lst.get(i);
			
			double dX=ptCenter.x+iR*Math.cos(dAngle);
			double dY=ptCenter.y+iR*Math.sin(dAngle);
			dAngle+=dDis;
			
			obj.setOrgPoint(new Point((int)dX,(int)dY));
			// Each fragment starts at the centre, fully transparent, and the thread in start moves
			// it outward.
			obj.setCurrentPoint(new Point(ptCenter));
			initAnimate(obj, ptCenter, iTotalDura, iInterv);
			obj.setAlpha(iMinAlp);
			obj.setStep(LetterObject.STEP_INIT);
			obj.setOnClickListener(this._onLetterClk);
		}
	}

	/**
	 * Splits the move into iTotalDura / iInterv steps and truncates each step. For 500/50 there
	 * are 10 steps: a move of 320 px gives 32 px per step, and alpha rises by 25 per step to 250.
	 * Truncation can leave a fragment up to one step's remainder short of its target.
	 */
	private void initAnimate(LetterObject sp, Point ptFrom, int iTotalDura,
			int iInterv) {
		float fStepCount = iTotalDura * 1f / iInterv;
		int iXStep = (int) ((sp.getTargetPoint().x - ptFrom.x)/fStepCount);
		int iYStep = (int) ((sp.getTargetPoint().y - ptFrom.y)/fStepCount);
		int iAlphaStep = (int) (255 / fStepCount);
		sp.setXStep(iXStep);
		sp.setYStep(iYStep);
		sp.setAlpStep(iAlphaStep);
	}
	private int _iTitleHeight=100;
	private int _iFontSize=50;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);
		if (_lstLetterObj == null|| _lstLetterObj.size() == 0)
		{
			return;
		}
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// The undo button and the answer position are made on the first draw that has fragments.
		// With a 100 px title band, the button sits at (20, 26) and the answer text starts at
		// (120, 66).
		if(this._undoBtn==null)
		{
			int iWidth=(int) getWordWidth()+100;
			_undoBtn=new Undo();
			_undoBtn._ptPoint=new Point(20,(_iTitleHeight-48)/2);
			this._undoBtn.setOnClickListener(this._onUndoClk);
			
			this._ptWord=new Point(_undoBtn._ptPoint.x+100,_undoBtn._ptPoint.y+40);
		}
		
		_undoBtn.Draw(this.getContext(), canvas);
		paint.setColor(Color.BLACK);
		
		for(int i=0;i<_lstLetterObj.size();i++)
		{
			LetterObject obj=_lstLetterObj.get(i);
			// Chosen fragments are hidden once their flight ends, and their text appears only
			// inside the answer string.
			if(obj.getVisible()==0) continue;
			if(obj.getStep()==LetterObject.STEP_INIT||obj.getStep()==LetterObject.STEP_DOWN)
			{
				Point pt=obj.getCurrentPoint();
				paint.setColor(obj.getBgColor());
				paint.setStrokeWidth(1);
				paint.setAlpha(obj.getAlpha());
				obj.Draw(canvas);
			}
			else if(obj.getStep()==LetterObject.STEP_UP)
			{
				obj.Draw(canvas);
			}
		}
		paint.setColor(Color.BLACK);
		paint.setTextSize(_iFontSize);
		
		String strLetters=this.getChoosedLetters();
		canvas.drawText(strLetters, _ptWord.x, _ptWord.y, paint);
		
		if(_rsltMk!=null)
		{
			_rsltMk.Draw(this.getContext(), canvas);
		}
	}
	
	private float getWordWidth()
	{
		float fW=0;
		if(this._word==null||this._word.A.isEmpty()) return fW;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(_iFontSize);
		fW=paint.measureText(_word.A);
		
		return fW;
	}
	
	private float getWordHeight()
	{
		float fH=0;
		if(this._word==null||this._word.A.isEmpty()) return fH;
		Rect rect=new Rect();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(_iFontSize);
		paint.getTextBounds(_word.A, 0, _word.A.length() - 1,rect);
		fH=rect.height();
		return fH;
	}
	
	/**
	 * Joins the chosen fragments in the order they were picked. With nothing chosen, the result is
	 * an empty string.
	 */
	private String getChoosedLetters()
	{
		String strWord = "";

		for (int i = 0; i < _lstChoosed.size(); i++) {
			strWord += _lstChoosed.get(i).getLetter();
		}
		
		return strWord;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final int iAction = event.getAction();
		if(iAction == MotionEvent.ACTION_DOWN||iAction == MotionEvent.ACTION_UP)
		{	
			float fX = event.getX();
			float fY = event.getY();
			
			boolean bMove = true;
			for (int i = 0; i < _lstLetterObj.size(); i++) {
				LetterObject obj = _lstLetterObj.get(i);
				RectF rectF = obj.getRange();
				if(rectF == null) continue;
				boolean bIsContain = rectF.contains(fX, fY);
				if (bIsContain) {
					if (iAction == MotionEvent.ACTION_DOWN) {
						obj.onTouchDown();
					} else if (iAction == MotionEvent.ACTION_UP) {
						if(obj.isTouchDown())
						{
							obj.onClick();
						}

						obj.onTouchUp();
					}
				}
				else
				{
					obj.onTouchUp();
				}
			}
			
			if(this._undoBtn!=null&&_undoBtn.getRange().contains(fX, fY))
			{
				if (iAction == MotionEvent.ACTION_DOWN) {
					_undoBtn.onTouchDown();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if(_undoBtn.isTouchDown())
					{
						_undoBtn.onClick();
					}

					_undoBtn.onTouchUp();
				}
			}
			
			if(bMove)
			{
				invalidate();
			}
			
		}
		return true;
	}

	/**
	 * These lists are read and changed both on the UI thread and on the animation threads that
	 * start and the letter taps launch.
	 */
	ArrayList<LetterObject> _lstLetterObj = new ArrayList<LetterObject>();
	ArrayList<LetterObject> _lstChoosed=new ArrayList<LetterObject>();
	private WordModel _word = null;
	Point _ptCenter = new Point();
	ResultMark _rsltMk=null;
	Undo _undoBtn=null;
	Point _ptWord=new Point();
	private IOnSpellPassedListener _onPassedListener=null;
	
	Undo.OnClickListener _onUndoClk=new Undo.OnClickListener() {
		
		@Override
		public void onClick(final Undo obj) {
			// Undo puts back only the most recent pick. It sets the click listener again, makes
			// the fragment visible and opaque, and returns it to its place on the circle.
			if(_lstChoosed!=null&&_lstChoosed.size()>0)
			{
				LetterObject last=_lstChoosed.get(_lstChoosed.size()-1);
				last.setOnClickListener(_onLetterClk);
				last.setVisible(1);
				last.setAlpha(255);
				last.setCurrentPoint(last.getOrgPoint());
				last.setStep(LetterObject.STEP_DOWN);
				_lstChoosed.remove(last);
				invalidate();
			}
		}
	};
	
	LetterObject.OnClickListener _onLetterClk=new LetterObject.OnClickListener(){

		@Override
		public void onClick(final LetterObject obj) {
			SoundEffectUtil.asyPlayClick(WordSpellView.this.getContext());
			// Clearing the listener first means a second tap during the flight does nothing.
			obj.setOnClickListener(null);
			obj.setStep(LetterObject.STEP_UP);
			
			// The fragment flies to 40 px right of the answer text's starting point, over ten 50
			// ms steps.
			obj.setTargetPoint(new Point(WordSpellView.this._ptWord.x+40,_ptWord.y));
			initAnimate(obj, obj.getCurrentPoint(), 500, 50);
			
			new Thread(new Runnable(){

				@Override
				public void run() {
					try
					{
						int iTotalSpt=0;
						while(true)
						{
							Point pt=obj.getCurrentPoint();
							pt.x += obj.getXStep();
							pt.y += obj.getYStep();
							int iAlp=obj.getAlpha();
							iAlp += obj.getAlpStep();
							obj.setAlpha(iAlp);
							
							postInvalidate();
							
							iTotalSpt+=50;
							if(iTotalSpt>=500)
							{
								break;
							}
							Thread.sleep(50);
						}
						
						obj.setVisible(0);
						_lstChoosed.add(obj);
						
						// The round ends only when the count of chosen fragments equals the count
						// of fragments made by splitWord.
						if(_lstChoosed.size()==_lstLetterObj.size())
						{
							_rsltMk=new ResultMark();
							String strWord = getChoosedLetters();
							boolean bRight= _word.A.equalsIgnoreCase(strWord);
							_rsltMk.setResult(bRight);
							_rsltMk.setCenterPoint(new Point(WordSpellView.this.getWidth()/2,WordSpellView.this.getHeight()/2));
							
							int iLoopNum=10;
							// The mark's radius grows in ten steps of (max - min) / 10, one every
							// 50 ms, so the result shows for about half a second.
							int iStep=(_rsltMk.getMaxR()-_rsltMk.getMinR())/iLoopNum;
							int iIv=500/iLoopNum;
							
							for(int i=0;i<iLoopNum;i++)
							{
								_rsltMk.setR(_rsltMk.getR()+iStep);
								postInvalidate();
								Thread.sleep(iIv);
							}
							
							if(bRight)
							{
								Message msg=new Message();
								_hdl_Passed.sendMessage(msg);
							}
							else
							{
								// A wrong answer runs start again on this worker thread with the
								// same model, which shuffles the same word anew.
								WordSpellView.this.start(WordSpellView.this._word);
							}
							
							_rsltMk=null;
						}
						
						postInvalidate();
					}
					catch(Exception ex)
					{
						Log.println(1, "WordSpellView", ex.toString());
					
					}
				}
				
			}).start();
			
			
			
		}
		
	};
	
	/**
	 * Delivers the pass to the listener on the Handler's own looper thread rather than on the
	 * animation thread, and passes whichever model is current at that moment.
	 */
	Handler _hdl_Passed=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			if(WordSpellView.this._onPassedListener!=null)
			{
				WordSpellView.this._onPassedListener.onPassed(WordSpellView.this._word);
			}
		}
	};
}
