/*
 * Binds a list of chat messages to ListView rows. Each message goes in a left (received) or right
 * (sent) bubble, chosen by comparing its sender name with the logged-in user from ClientKernel.
 * getView reuses rows through a holder stored under a tag key and resets every optional widget.
 * updateView then formats the time and dispatches on the content type to text, image, audio, file
 * or rich-body rendering. Images load through Universal Image Loader with one lazily built options
 * object, while files and audio are fetched through MessageFileDownloadTask and then opened with a
 * system viewer or played. The holder of the row being bound and the current MediaPlayFunc are
 * shared fields, so helpers act on that row and only one player is tracked at a time.
 */
package welnonor.com.gktapp.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bpower.mobile.lib.ClientKernel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import welnonor.com.gktapp.R;
import welnonor.com.gktapp.w020001_diaoduguanli.C001_ViewImages;
import welnonor.com.gktapp.caiji.C031_caiji_example_viewpager;
import welnonor.com.gktapp.caiji.bean.Example;
import welnonor.com.gktapp.lib.DensityUtil;
import welnonor.com.gktapp.lib.FileUtil;
import welnonor.com.gktapp.lib.PublicTools;
import welnonor.com.gktapp.order.ChatActivity;
import welnonor.com.gktapp.order.MessageFileDownloadTask;
import welnonor.com.gktapp.order.db.model.MessageModel;
import welnonor.com.gktapp.order.media.MediaPlayFunc;
import welnonor.com.gktapp.order.utils.MessageUtils;
import welnonor.com.gktapp.utils.HtmlUtils;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//消息
public class ChatAdapter extends BaseAdapter {
	/**
	 * Used for inflation, resources, activities and toasts; it is cast to Activity when a download
	 * starts and to ChatActivity when sign-off is tapped, so it must be one.
	 */
	private Context context;

	/**
	 * May be null, in which case getCount reports zero rows.
	 */
	private List<MessageModel> datas;
	private ListView lv;

	/**
	 * Built on first use by getOptions and then shared by every image row.
	 */
	private DisplayImageOptions options;

	public List<MessageModel> getDatas() {
		return datas;
	}
	/**
	 * Only the reference is swapped; BaseAdapter still needs notifyDataSetChanged before the
	 * ListView redraws.
	 */
	public void setDatas(List<MessageModel> datas) {
		this.datas = datas;
	}

	public ChatAdapter(Context context,List<MessageModel> datas, ListView lv) {
		this.datas = datas;
		this.lv = lv;
		this.context=context;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas != null ? datas.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids do not follow a message when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		mHolder = null;
		// A new row inflates the layout once and caches its child views in a holder; a recycled
		// row fetches that holder back instead of calling findViewById again.
		if (null == convertView) {
			mHolder = new ConversationDetailHolderView();
			convertView = View.inflate(context, R.layout.conversation_detail_item, null);

			mHolder.tvDate = (TextView) convertView.findViewById(R.id.time);

			mHolder.receiveView =  convertView.findViewById(R.id.ll_receiver);
			mHolder.tvReceiveBody = (TextView) convertView.findViewById(R.id.msg_r);
			mHolder.tv_other = (TextView) convertView.findViewById(R.id.receiver);
			mHolder.qianshouTv= (TextView) convertView.findViewById(R.id.qianshou_tv);
			mHolder.receiveAudioView = (ImageView) convertView.findViewById(R.id.audio_msg_r);
			mHolder.fujianTv = (TextView) convertView.findViewById(R.id.fujian_tv);//携带附件 查看

			mHolder.sendView =  convertView.findViewById(R.id.ll_sender);
			mHolder.tvSendBody = (TextView) convertView.findViewById(R.id.msg_s);
			mHolder.tv_me = (TextView) convertView.findViewById(R.id.sender);
			mHolder.sendAudioView = (ImageView) convertView.findViewById(R.id.audio_msg_s);

			mHolder.leftImage = (ImageView) convertView.findViewById(R.id.left_image);
			mHolder.rightImage = (ImageView) convertView.findViewById(R.id.right_image);

			// The holder goes under the holderID key because the plain tag is overwritten with the
			// position below; storing both with setTag(Object) would lose the holder.
			convertView.setTag(R.id.holderID, mHolder);
		} else {
			mHolder = (ConversationDetailHolderView) convertView.getTag(R.id.holderID);
		}

		// A recycled row keeps whatever its previous message turned on, so each optional view,
		// drawable and click listener is reset before updateView enables what this message needs;
		// a row that last showed a picture would otherwise keep its image visible above a text
		// message.
		mHolder.leftImage.setVisibility(View.GONE);
		mHolder.rightImage.setVisibility(View.GONE);
		setDrawableLeft(mHolder.tvSendBody,null);
		setDrawableLeft(mHolder.tvReceiveBody,null);
		mHolder.receiveAudioView.setVisibility(View.GONE);
		mHolder.sendAudioView.setVisibility(View.GONE);
		mHolder.fujianTv.setVisibility(View.GONE);
		mHolder.qianshouTv.setVisibility(View.GONE);
		mHolder.tvReceiveBody.setVisibility(View.VISIBLE);
		mHolder.tvSendBody.setVisibility(View.VISIBLE);
		mHolder.tvReceiveBody.setOnClickListener(null);
		mHolder.tvSendBody.setOnClickListener(null);


		
		convertView.setTag(position);

		updateView(position,mHolder);
		return convertView;
	}
	/**
	 * Row currently being bound; setImageView calls and setBody's sign-off and attachment code go
	 * through this field rather than the holder parameter, so getView must assign it before
	 * updateView runs.
	 */
	private ConversationDetailHolderView mHolder;
	/**
	 * Per-row view cache: a receiver block and a sender block, each with name, body text and audio
	 * icon, plus date, sign-off button, attachment link and one image per side.
	 */
	public class ConversationDetailHolderView {
		public TextView tvDate,fujianTv;
		public View receiveView,sendView;
		public TextView tvReceiveBody,tv_other;
		public TextView tvSendBody,tv_me;

		public TextView qianshouTv;

		public ImageView receiveAudioView;
		public ImageView sendAudioView;

		//图片
		public ImageView leftImage,rightImage;

	}

	private String conversationID;
	/**
	 * Reads the message at position, fills the holder's date and chooses the side and body
	 * renderer; getView calls it after resetting the row.
	 */
	public void updateView(int position, ConversationDetailHolderView holder){

		MessageModel item = datas.get(position);

		conversationID=item.getConversationid();
		String messageId=item.getMessageid();

		String body = item.getContent();

		String man = item.getSendername();
		String time = item.getSendertime();
		item.getMessagetype();
		item.getState();

		String contenttype = item.getContenttype();
		String path = item.getLocalpath ();
		final String file =item.getFilename();

		// The message id stored here is what the sign-off click handler reads back through
		// v.getTag().
		holder.qianshouTv.setTag(messageId);

		// The time is parsed as "yyyy-MM-dd HH:mm:ss"; a timestamp from today shows only the
		// locale clock time (for example 14:05), an older one only the locale date, and on
		// ParseException the raw string is shown unchanged.
		if(time!=null&&!"null".equalsIgnoreCase(time)){
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				long time_long = sdf.parse(time).getTime();

				if(DateUtils.isToday(time_long)) {
					time  = DateFormat.getTimeFormat(context).format(time_long);
				}else{
					time = DateFormat.getDateFormat(context).format(time_long);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			time = "时间null";
		    }

		// A sender name that differs case-insensitively from the logged-in user goes on the left;
		// a null name also goes left, since equalsIgnoreCase(null) returns false.
		if (!ClientKernel.getKernel().getUserName().equalsIgnoreCase(man)) {
			holder.receiveView.setVisibility(View.VISIBLE);
			holder.sendView.setVisibility(View.GONE);
			holder.tv_other.setText(man);
			// Codes: "1" text, "2" image, "3" audio, "4" file, "5" nothing extra, "6" mixed body,
			// anything else text; contenttype must not be null, because switching on a null String
			// throws NullPointerException.
			switch (contenttype){
				case "1"://文本
					// Concatenation turns a null body into the visible text "null".
					holder.tvReceiveBody.setText(""+body);
					break;
				case "2"://图片
					// An image message hides the text bubble and shows this side's ImageView, with
					// body used as the image URL.
					holder.tvReceiveBody.setVisibility(View.GONE);
					setImageView(mHolder.leftImage,body);
					break;

				case "3"://音频
						setAudioView(holder.tvReceiveBody,holder.receiveAudioView,true,messageId,body,path);
					break;

				case "4"://其他文件
					setFileImageView(holder.tvReceiveBody, messageId, body, path, file);
					break;
				case "5"://共享

					break;
				case "6"://多种类型
					setBody(holder.tvReceiveBody, item, true);
					break;
				default:
					holder.tvReceiveBody.setText(""+body);
					break;
			}
		} else {
			// The user's own messages never show the sign-off button.
			holder.qianshouTv.setVisibility(View.GONE);//签收视图隐藏
			holder.receiveView.setVisibility(View.GONE);
			holder.sendView.setVisibility(View.VISIBLE);
			holder.tv_me.setText(man);

			switch (contenttype){
				case "1":
					holder.tvSendBody.setText(""+body);
					break;
				case "2"://图片
					holder.tvSendBody.setVisibility(View.GONE);
					setImageView(mHolder.rightImage,body);
					break;
				case "3"://音频
					setAudioView(holder.tvSendBody,holder.sendAudioView,false,messageId,body,path);
					break;
				case "4":
					setFileImageView(holder.tvSendBody, messageId, body, path, file);
					break;
				case "5":

					break;
				case "6"://多种类型
					setBody(holder.tvSendBody, item, false);
					break;
				default:
					holder.tvSendBody.setText(""+body);
					break;
			}
		}
		holder.tvDate.setText(time);
	}


	/**
	 * Shows the file name next to a file icon; a tap downloads the file or reuses its local copy
	 * and then opens it.
	 */
	private void setFileImageView(TextView textView,final String messageid,final String url,final String localpath,final String fileName) {
		textView.setVisibility(View.VISIBLE);
		textView.setText(""+fileName);

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFileBySys(messageid,url,localpath);
			}
		});

		setDrawableLeft(textView,context.getResources().getDrawable(R.drawable.chat_file_icon));
	}

	/**
	 * MessageFileDownloadTask resolves a local copy before the callback runs; the file opens only
	 * if the returned path is non-empty and exists, using ACTION_VIEW with the MIME type from
	 * FileUtil, otherwise a read-failure toast is shown.
	 */
	private void openFileBySys(String messageid, String url, String localpath) {
		MessageFileDownloadTask.getInstance((Activity)context, messageid,url,localpath, new MessageFileDownloadTask.FileCallback() {
			@Override
			public void onLoadSuceessed(String localPath) {
				File file = new File(localPath);
				if(!TextUtils.isEmpty(localPath)&&file.exists()){
					Intent intent = new Intent();
					// NEW_TASK allows starting the viewer from a Context that may not be an
					// Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					String type = FileUtil.getMIMEType(file);
					intent.setDataAndType(Uri.fromFile(file), type);
					context.startActivity(intent);
				}else{
					PublicTools.displayToast(context,"读取文件失败！请重试");
				}
			}
			@Override
			public void onFailed(String error) {
				PublicTools.displayToast(context,error);
			}
		}).execute();
	}


	/**
	 * Null clears all compound drawables; otherwise the icon is sized to a 40dp square with a 5dp
	 * gap. setBounds is required because setCompoundDrawables draws with whatever bounds the
	 * drawable already has.
	 */
	private void setDrawableLeft(TextView textView, Drawable drawableLeft) {
		if(drawableLeft == null){
			textView.setCompoundDrawables(null, null, null, null);
		}else {
			int size = DensityUtil.dip2px(context,40);
			drawableLeft.setBounds(0, 0, size, size);
			textView.setCompoundDrawablePadding( DensityUtil.dip2px(context,5) );
			textView.setCompoundDrawables(drawableLeft, null, null, null);
		}
	}

	/**
	 * A tap opens C001_ViewImages with one-element url and file arrays, position 0 and count 1.
	 */
	private void setImageView(ImageView image,final String url) {
		image.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(url, image, getOptions());
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] arrayurl = {url};
				String[] arrayfile = {""};
				Intent intent = new Intent(context,
						C001_ViewImages.class);
				intent.putExtra("url", arrayurl);
				intent.putExtra("file", arrayfile);
				intent.putExtra("position", 0);
				intent.putExtra("count", 1);
				context.startActivity(intent);
			}
		});

	}

	/**
	 * Renders content type "6" bodies, which carry HTML, and for received messages adds a type
	 * label, a sign-off button and an attachment link.
	 */
	private void setBody(TextView tvReceiveBody,MessageModel item, final boolean isLeft) {
		tvReceiveBody.setVisibility(View.VISIBLE);
		final String messageId=item.getMessageid();
		String content  = item.getContent();
		final String messageType =  item.getMessagetype();
		String state  = item.getState();
		item.getContenttype();
		final String localpath  = item.getLocalpath();

		// Paragraph and line-break tags are stripped only when the body has no src= (no images);
		// bodies with images keep their markup.
		if(!TextUtils.isEmpty(content)&&!content.contains("src=")){
			content = content.replaceAll("<br/>","")
					.replaceAll("</p>","")
					.replaceAll("<p>","");
		}
		try {
			// Removes whole anchor elements whose inner text has no nested tag, so a link such as
			// <a href="x">open</a> disappears entirely; a null body makes matcher throw, which is
			// caught and leaves content null.
			Pattern p = Pattern.compile("<a[^>]*>([^<]*)</a>");
			Matcher m = p.matcher(content);
			while (m.find()) {
				content = m.replaceAll("");
			}
		} catch (Exception  e) {
			e.printStackTrace();
		}
		String msg = "";
		// Label prefix by message type; messageType must not be null, because this switch sits
		// outside any try block.
		switch (messageType){
			case "1":
				msg = "<通知>";
				break;
			case "2":
				msg = "<指令>";
				break;
			case "4":
				msg = "<催办通知>";
				break;
			default:
				break;
		}

		tvReceiveBody.setText(msg);
		if (!TextUtils.isEmpty(content)) {
			HtmlUtils.getInstance().displayNetHtmlText(context,tvReceiveBody, content); // 显示网络HTML文本

			try {
				// Image sources found in the HTML become Example entries with empty display names
				// for the pager; with no sources a tap does nothing.
				final List<String> srcList = HtmlUtils.parseImgXml(content);
				//绑定事件 ，跳转页面
				tvReceiveBody.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (srcList != null && srcList.size() != 0) {
							// 将传输的数据转换为Bean类数据
							List<Example> list = new ArrayList<Example>();
							for (String str : srcList) {
								Example exam = new Example();
								exam.setUrl(str);
								exam.setDisplayName("");
								list.add(exam);
							}

							// 将解析到的所有的Bean类数据传送到图片浏览页
							Intent intent = new Intent(context,
									C031_caiji_example_viewpager.class);
							intent.putExtra("example", (Serializable) list);
							context.startActivity(intent);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sign-off applies only to received notices ("1") or instructions ("2"): state "2" shows a
		// grey, non-clickable signed label, any other state a blue button that asks
		// ChatActivity.refreshYiDu to sign off the message id from the tag.
		mHolder.qianshouTv.setVisibility(View.GONE);//签收视图隐藏
		if(isLeft){
			if("1".equals(messageType) || "2".equals(messageType)) {
				mHolder.qianshouTv.setVisibility(View.VISIBLE);//签收视图显示
				if ("2".equals(state)) {
					mHolder.qianshouTv.setText("已签收");
					mHolder.qianshouTv.setBackgroundColor(context.getResources().getColor(R.color.event_detail_line));
					mHolder.qianshouTv.setClickable(false);
				} else {
					mHolder.qianshouTv.setText("签收");
					mHolder.qianshouTv.setBackgroundColor(context.getResources().getColor(R.color.jyblue));
					mHolder.qianshouTv.setClickable(true);
					mHolder.qianshouTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//签收   回调刷新界面
							((ChatActivity)context).refreshYiDu(v.getTag().toString(), "签收",false,v);
						}
					});
				}
			}

			//解析xml显示附件
			try {
				// Attachments are parsed from the raw content, not the stripped copy, and the link
				// appears only when at least one is found.
				final List<JSONObject> attList = MessageUtils.parseMessageXml(item.getContent());
				if(attList!=null&&attList.size()>0){
					mHolder.fujianTv.setVisibility(View.VISIBLE);
					mHolder.fujianTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showFuJianDialog(attList,messageId,localpath);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists each attachment's title in a single-choice dialog; the chosen entry's url is
	 * downloaded and opened. A missing title throws JSONException, so no dialog appears, while a
	 * missing url passes an empty string on.
	 */
	private void showFuJianDialog(final List<JSONObject> attList,final String messageId,final String localpath) {
		try {
			String[] data=new String[attList.size()];
			for(int i=0;i<attList.size();i++){
				data[i] = attList.get(i).getString("title");
			}
			PublicTools.showSingleChoiceDialog(context,data, "打开", new PublicTools.OnItemClick() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String url = "";
					try {
						url = attList.get(position).getString("url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					openFileBySys(messageId, url, localpath);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	//DisplayImageOption 是用于设置图片显示的类
	private DisplayImageOptions getOptions(){
		// Built once: error_url2 for an empty URI, error_url on failure, memory and disc caching,
		// EXACT scaling, RGB_565 at 2 bytes per pixel instead of 4, and corners rounded with
		// radius 20.
		if(options==null){
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.error_url2)    //默认图片
					.showImageOnFail(R.drawable.error_url) //加载图片出现问题，会显示该图片
					.cacheInMemory(true)    //是否缓存到内存
					.cacheOnDisc(true)  //是否缓存到sd卡
					.considerExifParams(true)   //是否考虑JPEG图像EXIF参数（旋转，翻转）
					.imageScaleType(ImageScaleType.EXACTLY) //设置图像扩展到合适情况
					.bitmapConfig(Bitmap.Config.RGB_565)    //设置图片的解码类型
					.considerExifParams(true)
					.resetViewBeforeLoading(true)  //设置图片在下载前是否重置，复位
					.displayer(new RoundedBitmapDisplayer(20))  //设置成圆角图片
					.build()    //构建完成
			;
		}
		return options;
	}

	/**
	 * Most recently created player; each new audio playback replaces it.
	 */
	private MediaPlayFunc mMediaPlayFunc;

	/**
	 * Stops only while something is actually playing, so repeated calls are harmless.
	 */
	public void stopAudioPlay() {
		if(mMediaPlayFunc!=null&&mMediaPlayFunc.getMediaPlayer()!=null){
			if(mMediaPlayFunc.getMediaPlayer().isPlaying()){
				mMediaPlayFunc.stopPlay();
			}
		}
	}

	private void setAudioView(TextView view, final ImageView audioView, final boolean isLeftLayout, final String messageid,final String url, final String localpath) {
		// The blank spaces give the bubble a tap target beside the audio icon.
		view.setText("       ");
		audioView.setVisibility(View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Any audio tap during playback only stops the current sound and returns, even on
				// a different message; a further tap is needed to start the new one.
				if (mMediaPlayFunc != null && mMediaPlayFunc.getMediaPlayer() != null ) {
					if (mMediaPlayFunc.getMediaPlayer().isPlaying()) {
						mMediaPlayFunc.stopPlay();
						return;
					}
				}

				MessageFileDownloadTask.getInstance((Activity)context, messageid,url,localpath, new MessageFileDownloadTask.FileCallback() {
					@Override
					public void onLoadSuceessed(String localPath) {
						mMediaPlayFunc =new MediaPlayFunc(context,localPath,audioView,isLeftLayout);
						mMediaPlayFunc.doPlay();
					}
					@Override
					public void onFailed(String error) {
						PublicTools.displayToast(context,error);
					}
				}).execute();
			}
		});
	}

}
