/*
 * Shows a course catalog as a tree built from a flat list of CatalogModel rows, linked by parent
 * ID, and lets the user install, update, remove or open entries by tap or long-press menu. SetData
 * and onCreateView can run in either order, and whichever runs second hands the nodes to the tree
 * and obtains the adapter. Install and update go through an InstallDlg. On success a worker thread
 * re-reads the package's sub-catalog and a Handler rebuilds that node's children on the UI thread.
 * Opening an item picks an activity by resource type, after a subscription check whose result is
 * cached in _iGetWay.
 */
package com.ixleto.cooke.shelf.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixleto.cooke.ContextData;
import com.ixleto.cooke.R;
import com.ixleto.cooke.base.FragmentBase;
import com.ixleto.cooke.base.IComCallBack;
import com.ixleto.cooke.base.IDialogCallBack;
import com.ixleto.cooke.custom.INodeItemClick;
import com.ixleto.cooke.shelf.adapter.CatalogAdapter;
import com.ixleto.cooke.shelf.adapter.CatalogNode;
import com.ixleto.cooke.shelf.db.ShelfDBUtil;
import com.ixleto.cooke.shelf.model.CatalogModel;
import com.ixleto.cooke.util.EnmPkgStatus;
import com.ixleto.cooke.util.EnmResType;
import com.ixleto.cooke.util.LogHelp;
import com.ixleto.cooke.util.SharedPreferUtil;
import com.ixleto.cooke.util.TypeParse;

import java.util.ArrayList;
import java.util.List;

//目录树Fragment
public class IndexFragment extends FragmentBase {
	
	/**
	 * Context menu item IDs, added in onCreateContextMenu and dispatched in onContextItemSelected,
	 * so they must stay distinct.
	 */
	final int MITEM_INSTALL = 1;
	final int MITEM_UPDATE = 2;
	final int MITEM_REMOVE = 3;
	final int MITEM_OPEN = 4;
	
	CatalogTree _tree = null;
	String _strCourseID = "";
	ArrayList<CatalogNode> _nodes = null;
	/**
	 * Node under the last long-press, kept because the chosen MenuItem carries no node.
	 */
	CatalogNode _CataNodeFoc = null;
	Context _ctx = null;
	/**
	 * Stays null until both the tree view and the node list exist.
	 */
	CatalogAdapter _adpt = null;
	/**
	 * -1 means not yet queried; after one successful query the value is reused for every later
	 * open.
	 */
	int _iGetWay = -1;
	
	/**
	 * Receives install dialog result codes other than success and no-package.
	 */
	public IComCallBack BuyCallBack = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_ctx = this.getActivity();
		View view = inflater.inflate(R.layout.shelf_bookindex_layout, null);
		_tree = (CatalogTree) view.findViewById(R.id.shelf_bookdetail_catalog_tree);
		_tree.setNodeItemClick(_nodeClick);
		// Covers SetData having been called before the view was created.
		if(_nodes != null){
			_adpt = _tree.setContent(_nodes);	
		}
		
		// Long-pressing a tree row leads to onCreateContextMenu.
		this.registerForContextMenu(_tree);
		return view;
	}
	
	/*创建长按菜单*/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo minfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if(minfo==null){
			return;
		}
		// Each row's tag is its ViewHolder, which is how the pressed row maps back to its node.
		CatalogAdapter.ViewHolder holder = (CatalogAdapter.ViewHolder) minfo.targetView.getTag();
		_CataNodeFoc = holder.node;

		// Packages get install, update or remove entries by status, column-level items get open,
		// and any other status or type yields an empty menu.
		if(_CataNodeFoc.ResType == EnmResType.ColumnSet){	/**安装包*/

			//状态为2时显示更新和卸载选项
			if(_CataNodeFoc.Status == EnmPkgStatus.NeedUpgrade){
				menu.add(0, MITEM_UPDATE, 1, "更新");
				menu.add(0, MITEM_REMOVE, 1, "卸载");
			}
			else if(_CataNodeFoc.Status == EnmPkgStatus.IsMaxVersion){
				menu.add(0, MITEM_REMOVE, 1, "卸载");
			}
			//未安装状态显示安装选项
			else if(_CataNodeFoc.Status == EnmPkgStatus.UnInstalled){
				menu.add(0, MITEM_INSTALL, 1, "安装");
			}
		}
		else if(_CataNodeFoc.IsColumn == 1){
			menu.add(0, MITEM_OPEN, 1, "打开");
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch(item.getItemId()) {
		case MITEM_INSTALL:
			toUpdate(_CataNodeFoc, true); //安装
			break;
		case MITEM_UPDATE:
			toUpdate(_CataNodeFoc, false);	//更新
			break;
		case MITEM_REMOVE:
			removeColumnSet(_CataNodeFoc);
			break;
		case MITEM_OPEN:
			openColumn(_CataNodeFoc);
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * 安装/更新操作
	 * @param node
	 */
	private void toUpdate(final CatalogNode node, boolean bIsInstall){
		// Runs an install (bIsInstall true) or an update; bIsInstall is not passed on, so both use
		// the same InstallDlg call. Children are refreshed only on CODE_SUCCESS, and only when an
		// adapter exists.
		final String strColumnSetID = node.getValue();
		final String strName = node.getText();
		// Created on the calling (UI) thread, so the result from the worker thread below is
		// handled on that thread. what 2 means failure with the error text in obj; any other value
		// carries the node's new child list, which replaces the old children here, on the thread
		// that draws the list.
		final Handler _hdl = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 2){
					HandError(msg);
				}
				else if(_adpt != null){
					ArrayList<CatalogModel> cataList = (ArrayList<CatalogModel>)msg.obj;
					//移除子节点
					List<CatalogNode> childList = node.getChildren();
					// Children leave the adapter first and then the node. Removing index 0 once
					// per original child empties the node; with 3 children that is three remove(0)
					// calls.
					_adpt.Remove(childList);
					if(childList != null){	
						int iCount = childList.size();
						for (int i = 0; i < iCount; i++) {
							node.remove(0);
						}
					}
					//创建子节点
					CrtSubNode(node, cataList);
					_adpt.Refresh(node);
					_adpt.notifyDataSetChanged();
				}
			}
		};
		IDialogCallBack _dlgCall = new IDialogCallBack(){
			@Override
			public void dialogClosed(int iresultCode, Object objReturn) {
				if(iresultCode == CODE_SUCCESS){	//安装成功
					if(_adpt != null){
						//当前node状态置为安装成功
						node.Status = EnmPkgStatus.IsMaxVersion;
						
						// The database read runs off the UI thread, and its result comes back
						// through _hdl.
						new Thread(new Runnable() {							
							@Override
							public void run() {
								Message msg = new Message();
								try{
									//读取安装后数据库，刷新子节点信息
									String strDB = ContextData.GetBookDB(_strCourseID);
									ArrayList<CatalogModel> cataList = ShelfDBUtil.getSubCatalog(_ctx, strDB, strColumnSetID);
									msg.obj = cataList;
									
									// 1 marks success and 2 failure, matching the what test in
									// _hdl.
									msg.what = 1;
								}catch(Exception e){
									msg.what = 2;
									msg.obj = e.toString();
								}
								
								if(_hdl != null){
									_hdl.sendMessage(msg);
								}
							}
						}).start();
					}
				}else if(iresultCode == CODE_NOINSTALLPKG){ //没有包
					showToastText("对不起，没发现可用的安装包！");
				}else{	//其他结果交给购买回调处理
					if(BuyCallBack != null){
						BuyCallBack.CallBack(iresultCode);
					}
				}
			}
		};
		String strDB = ContextData.GetBookDB(_strCourseID);
		InstallDlg dlg = new InstallDlg(_ctx, _dlgCall, 
				_strCourseID, strColumnSetID, strName, strDB, true);
		dlg.show();
	}
	
	/**
	 * 移除安装包的操作
	 * @param node
	 */
	private void removeColumnSet(final CatalogNode node){
		// Removal is carried out by ShelfDBUtil, which reports back through the Handler. On
		// success the node becomes UnInstalled and loses its children, so tapping it later
		// installs again.
		String strColumnSetID = node.getValue();
		ShelfDBUtil.removeColumnSet(_ctx, _strCourseID, strColumnSetID, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 2){
					HandError(msg);
				}else{
					//当前node状态置为未安装
					node.Status = EnmPkgStatus.UnInstalled;
					//移除子节点
					List<CatalogNode> childList = node.getChildren();
					_adpt.Remove(childList);
					if(childList != null){	
						int iCount = childList.size();
						for (int i = 0; i < iCount; i++) {
							node.remove(0);
						}
					}
					_adpt.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * 打开操作：根据节点资源类型，打开对应的模块。
	 */
	private void openColumn(CatalogNode node){
		String strColumnID = node.getValue();
		
		//获取所在的包号，包对应的资源类型为2
		String strColumnSetID = "";
		CatalogNode parentNode = node.getParent();
		while(parentNode != null){
			if(parentNode.ResType == EnmResType.ColumnSet){
				strColumnSetID = parentNode.getValue();
				break;
			}
			parentNode = parentNode.getParent();
		}
		
		//根据资源类型，打开对应模块
		final Intent intent = new Intent();
		int iResType = node.ResType;			
		switch (iResType) {
		case EnmResType.PDF:	/**离线文字*/
			intent.setClass(getActivity().getBaseContext(), PdfActivity1.class);
			break;
		case EnmResType.MEDIA:		/**离线音频*/
			intent.setClass(getActivity().getBaseContext(), MediaTextActivity.class);
			break;
		case EnmResType.WORD:		/**离线模块*/
			intent.setClass(getActivity().getBaseContext(), WordModuleActivity.class);
			break;
		// Unsupported types return here, before any subscription query.
		default:	//不支持的资源类型，不做处理
			return;
		}
		//传递参数
		Bundle bundle = new Bundle();
		bundle.putString("CourseID", _strCourseID);
		bundle.putString("ColumnSetID", strColumnSetID);
		bundle.putString("ColumnID", strColumnID);
		intent.putExtras(bundle);
		
		// The flag is read on every open. If _iGetWay is 4 and IsJoinPay is 0, a toast is shown;
		// if IsJoinPay is 1, the activity starts.
		final int iIsJoinPay = SharedPreferUtil.getIntData(_ctx, "IsJoinPay", 0);
		// On a failed query, _iGetWay stays -1, which is not 4, so the activity still opens and
		// the next open queries again.
		if(_iGetWay == -1){	//尚未获取过获取方式，先查询
			ShelfDBUtil.getGetWay(_ctx, _strCourseID, new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 2){
						LogHelp.writeLog(msg.obj.toString());
					}else{
						_iGetWay = TypeParse.GetInt(msg.obj, 0);
					}
					
					if(_iGetWay == 4 && iIsJoinPay != 1){	//包月过期
						showToastText("对不起，包月已过期，无法继续学习！");
					}else{
						//跳转
						startActivity(intent);
					}
				}
				
			});
		}else{
			if(_iGetWay == 4 && iIsJoinPay != 1){	//包月过期
				showToastText("对不起，包月已过期，无法继续学习！");
			}else{
				//跳转
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 提示数据有变， 是否马上更新
	 * @param node
	 */
	private void ShowUpdateDlg(final CatalogNode node) {
		// "马上更新" dismisses the dialog and runs an update; "下次再说" only closes it.
		String strTxt = "内容有变化，马上更新吗？";

		AlertDialog.Builder builder = new AlertDialog.Builder(_ctx);
		builder.setTitle("更新提醒");
		builder.setMessage(strTxt);
		builder.setNegativeButton("马上更新",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						toUpdate(node, false);
					}
				});
		builder.setNeutralButton("下次再说",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
	}
	
	/**点击目录项目操作 */
	private INodeItemClick _nodeClick = new INodeItemClick(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id, CatalogNode node) {
			//判断是安装包还是列级单位
			if(node.ResType == EnmResType.ColumnSet){	//安装包
				switch (node.Status) {
				case EnmPkgStatus.UnInstalled:		//未安装，马上安装
					toUpdate(node, true);
					break;
				case EnmPkgStatus.NeedUpgrade:		//安装完成，询问是否更新
					ShowUpdateDlg(node);
					break;
				}
			}else if(node.IsColumn == 1){	//列级单位
				//可以打开，则执行打开操作
				openColumn(node);
			}
			
		}
	};
	
	/**设置数据的同时，刷新数据列表*/
	public void SetData(String strCourseID, ArrayList<CatalogModel> lst){
		// Replaces the whole tree. If the view already exists, the adapter is rebuilt at once;
		// otherwise onCreateView attaches _nodes later.
		_strCourseID = strCourseID;
		_nodes = toTreeNodes(strCourseID, lst);
		if(_tree != null){
			_adpt = _tree.setContent(_nodes);
		}
	}
	
	/**
	 * 将Model模型转换成树节点模型
	 * @param lst
	 * @return
	 */
	private ArrayList<CatalogNode> toTreeNodes(String strCourseID, ArrayList<CatalogModel> lst){
		// Roots are the rows whose ParentID matches the course ID, ignoring case. Each root gets a
		// folder icon and its full subtree.
		ArrayList<CatalogNode> nodes = new ArrayList<CatalogNode>();
		for (int i = 0; i < lst.size(); i++) {
			CatalogModel ctlg = lst.get(i);
			if(ctlg.ParentID.equalsIgnoreCase(strCourseID)){
				CatalogNode root = new CatalogNode(ctlg.Name
						 ,ctlg.ID, ctlg.IsColumn , ctlg.ResType, ctlg.Status, ctlg.ShowFreeText);
				root.setIcon(R.drawable.folder);
				root.setCheckBox(false);
				CrtSubNode(root, lst);
				nodes.add(root);
			}
		}
		return nodes;
	}
	
	/**
	 * 创建子节点：递归调用，为父节点逐级创建树形结构的子节点
	 * @param node
	 * @param lst
	 */
	private void CrtSubNode(CatalogNode node, ArrayList<CatalogModel> lst){
		// Every row whose ParentID matches this node's value, ignoring case, becomes a child. Rows
		// with IsColumn > 0 are file leaves and are not searched further; other rows are folders
		// and recurse. For example, A (parent course), B (parent A, IsColumn 0) and C (parent B,
		// IsColumn 1) give the tree A→B→C.
		for (int i = 0; i < lst.size(); i++) {
			CatalogModel mdl = lst.get(i);
			String strParentID = node.getValue();
			if(mdl.ParentID.equalsIgnoreCase(strParentID)){
				CatalogNode subNode = new CatalogNode(mdl.Name
						, mdl.ID, mdl.IsColumn, mdl.ResType, mdl.Status, mdl.ShowFreeText);
				subNode.setCheckBox(false);
				subNode.setParent(node);
				if(mdl.IsColumn > 0){
					subNode.setIcon(R.drawable.file);
				}else{
					subNode.setIcon(R.drawable.folder);
					CrtSubNode(subNode, lst);
				}
				node.add(subNode);
			}
		}
	}
}
