/*
 * Lists fonts from an external font SDK, previews each name in its own face and shows each row's
 * download state and progress, along with whether the font is the reading typeface in use. The
 * list is filled through setFont or addFont. getView reads each Font's status to choose which of
 * two icons to show and what status text to display, and the click handlers on those icons start
 * or stop downloads through the FontCenter singleton. Download callbacks write progress back into
 * the Font and call notifyDataSetChanged so the rows redraw, and the result field copies the local
 * paths of a font delivered by the font manager into the matching list entries.
 */
package com.dortetix.read.reading;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetix.read.AppData;
import com.dortetix.read.R;
import com.dortetix.read.util.DebugLog;
import com.torberio.fontsdk.FontCenter;
import com.torberio.fontsdk.bean.Font;
import com.torberio.fontsdk.bean.FontStatus;
import com.torberio.fontsdk.callback.FileDownloadCallBack;
import com.torberio.fontsdk.callback.FontDownloadCallBack;
import com.torberio.fontsdk.callback.OnResult;
import com.torberio.fontsdk.callback.ThumbnailCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FontListAdapter extends BaseAdapter {

    /**
     * The activity used for inflation and colours, and passed to the SDK as its context.
     */
    private Activity ctx;
    private FontCenter fontcenter;
    /**
     * The backing list; setFont can replace it with the caller's own list object, and after that
     * any changes to that list show here too.
     */
    private ArrayList<Font> fontlist = new ArrayList<Font>();
    
    public FontListAdapter(Activity ctx) {
        this.ctx = ctx;
        fontcenter = FontCenter.getInstance();
    }

    public int getCount() {
        return fontlist.size();
    }

    public Object getItem(int position) {
        return fontlist.get(position);
    }

    public long getItemId(int position) {
        // Row ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    @SuppressLint("DefaultLocale")
    public View getView(int position, View v, ViewGroup parent) {
        final Font fd = fontlist.get(position);
        ViewHolder c_holder = null;
        // Rows are recycled: a new view looks up its child views once and stores them in a holder
        // tag, and a recycled view reuses that holder.
        if (v == null) {
            c_holder = new ViewHolder();
            v = View.inflate(ctx, R.layout.font_listitem, null);
            c_holder.tv_title = (TextView) v.findViewById(R.id.font_name);
            c_holder.tvPro = (TextView) v.findViewById(R.id.pro);
            c_holder.downloadbutton = (ImageView) v.findViewById(R.id.button);
            c_holder.downFount = (ImageView) v.findViewById(R.id.button2);
            v.setTag(c_holder);
        } else {
            c_holder = (ViewHolder) v.getTag();
        }
        // Tagging the title with its Font lets the async thumbnail callback in setTypeface check
        // that a recycled row still shows the same font before changing it.
        c_holder.tv_title.setTag(fd);
        setTypeface(fd, c_holder.tv_title, true);
        
        FontStatus state =fd.getFontState();
        // There are four display cases by status. LOCAL or SUCCESS hides both icons and shows the
        // downloaded text. PREPARE or PROCESS shows the stop icon with progress, so 42 gives
        // "下载中42%". PAUSE shows the download icon with the partial percentage. Any other status
        // shows the download icon with empty status text.
        if (state == FontStatus.LOCAL||fd.getFontState()==FontStatus.SUCCESS) {
            // 已经下载过的
            c_holder.downloadbutton.setVisibility(View.GONE);
            c_holder.downFount.setVisibility(View.GONE);
            c_holder.tv_title.setTextColor(ctx.getResources()
                    .getColor(R.color.fount_downed_tv));
            c_holder.tvPro.setTextColor(ctx.getResources()
                    .getColor(R.color.fount_downed_tv));
            c_holder.tvPro.setText("已下载");
        } else if (state == FontStatus.PREPARE || state == FontStatus.PROCESS) {
            c_holder.downloadbutton.setVisibility(View.VISIBLE);
            c_holder.downFount.setVisibility(View.GONE);
            c_holder.tvPro.setText("下载中" + fd.getDownloadProgress() + "%");
            c_holder.tvPro.setTextColor(ctx.getResources()
                    .getColor(R.color.fount_downed_tv));
            c_holder.tv_title.setTextColor(ctx.getResources()
                    .getColor(R.color.fount_nodown_tv));
        } else if (state == FontStatus.PAUSE) {
            c_holder.downFount.setVisibility(View.VISIBLE);
            c_holder.downloadbutton.setVisibility(View.GONE);
            c_holder.tvPro.setText("已下载" + fd.getDownloadProgress() + "%");
            c_holder.tvPro.setTextColor(ctx.getResources()
                    .getColor(R.color.fount_downed_tv));
            c_holder.tv_title.setTextColor(ctx.getResources()
                    .getColor(R.color.fount_nodown_tv));
        } else {
            c_holder.downFount.setVisibility(View.VISIBLE);
            c_holder.downloadbutton.setVisibility(View.GONE);
            c_holder.tvPro.setText("");
            c_holder.tv_title.setTextColor(ctx.getResources()
                    .getColor(R.color.fount_nodown_tv));
        }

        // Listeners are set on every bind, not only at inflation, so a recycled row's icons act on
        // the font bound now rather than on the one the row showed before.
        c_holder.downloadbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 停止下载该字体
                fontcenter.stopDownloadFont(fd);
                notifyDataSetChanged();
            }
        });
        c_holder.downFount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 判断字体是否可以下载
                final int newPos = position;
                // There are three paths. A font the SDK marks as downloadable is downloaded
                // directly. If not, and checkFontManager returns a positive value, the font
                // manager file is fetched. Otherwise the font is requested from the font manager,
                // and the reply is delivered to the result field.
                if (fd.isCanDownload()) {
                    FontCenter.getInstance().downloadFont(
                            new FontDownloadCallBack() {
                                @Override
                                public void waited(String fontid) {
                                }

                                @Override
                                public void paused(String fontid) {
                                }

                                @Override
                                public void onUpgrade(String fontid,
                                        long progress,
                                        long total) {
                                    // Progress becomes a whole percent and is truncated, not
                                    // rounded; for example, 512 of 2048 gives 25, and 1000 of 3000
                                    // gives 33.
                                    int per = (int) ((progress * 100.0) / total);
                                    fd.setDownloadProgress(per);
                                    // Copies fd's state into the entry at the captured position,
                                    // which keeps the two in step if that entry is a different
                                    // object.
                                    fontlist.get(newPos).copyFont(fd);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onSuccessed(String fontid,
                                        String fontLoacalpath) {
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onStart(String fontid) {
                                }

                                @Override
                                public void onFailed(String fontid, int errorNo,
                                        String strMsg) {
                                }

                                @Override
                                public void canceled(String fontkey) {
                                }
                            }, fd, ctx);// 不能下载的时候，需要更新fontmanager

                } else if (FontCenter.getInstance().checkFontManager() > 0) {
                    // 获取fontmanager
                    FontCenter.getInstance().downloadFontmanager(
                            new FileDownloadCallBack() {

                                @Override
                                public void onSuccess(String path) {
                                }

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onLoading(long count, long current) {
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                }

                                @Override
                                public void handleFile(String path) {
                                }
                            });
                } else {
                    // 从字体管理器中获取字体
                    FontCenter.getInstance().getFontFromFontManager(
                            fd.getFontKey(), ctx, result);
                }
                // Redraws right after any of the three requests is issued, so the rows pick up
                // whatever status the call has already set.
                notifyDataSetChanged();
            }
        });

        String fontName = fd.getFontName();
        c_holder.tv_title.setText(fontName + "");

        // Derives the in-use name from the configured reading typeface by keeping only the
        // characters whose default-charset encoding is longer than one byte. This drops ASCII
        // letters, digits, dots and slashes; for example, "fonts/方正.ttf" becomes "方正".
        String nowFount = AppData.getConfig().getReadConfig().getTextTypeface();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nowFount.length(); i++) {
            if ((nowFount.charAt(i) + "").getBytes().length > 1) {
                sb.append(nowFount.charAt(i));
            }
        }
        DebugLog.e("字体" + fontName.length(), fontName + "文件--" + sb.length()
                + sb);
        // The non-empty check stops a typeface string made only of single-byte characters from
        // matching. This marking runs after the status cases above and overrides their status text
        // and colours.
        if (fontName.equals(sb.toString()) && sb.length() > 0) {
            c_holder.tvPro.setText("使用中");
            c_holder.tvPro.setTextColor(ctx.getResources().getColor(
                    R.color.fount_useing_tv));
            c_holder.tv_title.setTextColor(ctx.getResources().getColor(
                    R.color.fount_useing_tv));
        }

        return v;
    }

    /**
     * Null or empty lists are ignored. Neither this method nor setFont redraws, so callers must
     * call notifyDataSetChanged afterwards.
     */
    public void addFont(List<Font> list) {
        if (list != null && list.size() > 0) {
                fontlist.addAll(list);
        }
    }

    public void setFont(List<Font> list) {
        if (list != null) {
            // The list is kept by reference, not copied, and must be an ArrayList or the cast
            // throws; passing null empties the current list instead.
            fontlist = (ArrayList<Font>) list;
        } else {
            fontlist.clear();
        }
    }

    /**
     * 获取字体的缩略图文件，如果获取不到，则使用默认字体。
     */
    protected boolean setTypeface(final Font fd, final TextView tvName,
            boolean getdata) {
        // Returns true only when the thumbnail file exists, even if loading it fails. Otherwise it
        // returns false and starts an async fetch whose success calls this again with the same
        // TextView if it still shows this font.
        File f = new File(fd.getThumbnailLocalPath());
        if (f.exists()) {
            // 如果缩略图存在，直接显示该字体
            try {
                Typeface face = Typeface.createFromFile(new File(fd
                        .getThumbnailLocalPath()));
                tvName.setTypeface(face);
                tvName.setText(fd.getFontName());
            } catch (Exception e) {
                tvName.setTypeface(Typeface.DEFAULT);
            }
            return true;
        } else {
            // 如果缩略图不存在，去获取，并设置UI显示
            tvName.setTypeface(Typeface.DEFAULT);
            FontCenter.getInstance().getThumbnail(new ThumbnailCallBack() {
                @Override
                public void onSuccessed(String id, Typeface typeface) {
                    // 重复调用该方法获取图片（该行仍显示这个字体时）
                    if (tvName.getTag() == fd) {
                        // The callback's typeface argument is not applied; the face is loaded
                        // again from the thumbnail file by this repeated call.
                        setTypeface(fd, tvName, false);
                    }
                }

                @Override
                public void onFailed(String id, String msg) {

                }
            }, fd);
        }
        return false;
    }

    /**
     * Holds the cached child views of one row and is stored as the row view's tag.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tvPro;
        ImageView downloadbutton;
        ImageView downFount;
    }

    /**
     * Receives a font fetched through getFontFromFontManager. Each list entry whose getFontId
     * matches gets the new local paths and is marked downloaded, and then the rows redraw.
     */
    public OnResult result = new OnResult() {
    	public void onSuccess(Font font) {
    		if (result != null && !"".equals(result)) {
				List<Font> templist =new ArrayList<Font>();
				for(Font ft :fontlist){
					if(ft.getFontId()==font.getFontId()){
						ft.setFontLocalPath(font.getFontLocalPath());
						ft.setZhLocalPath(font.getZhLocalPath());
						ft.setEnLocalPath(font.getEnLocalPath());
						ft.setDownloaded(true);
					}
					templist.add(ft);
				}
				notifyDataSetChanged();
			} else {
				onFailure("failure");
			}
		};

		// Failures are ignored, so the row keeps its previous state.
		public void onFailure(String strMsg) {
		};
    };
}
