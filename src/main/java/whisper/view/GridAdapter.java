/*
 * Supplies image cells for a grid, one cell per drawable resource id in the list given to the
 * constructor. getView builds a new ImageView only when no recycled view is offered. A new view is
 * sized 35 dp square, or to the setImageSize values, and painted with the setBackColor color. A
 * recycled view keeps the size and color it was built with, so call both setters before the grid
 * first asks for cells if they should reach every cell.
 */
package whisper.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import whisper.util.Utility;

public class GridAdapter extends BaseAdapter
{

        List<Integer> resIDs = null;
        Context context = null;
        int m_nColor = 0;
        int m_nWidth = 0, m_nHeight = 0;


        /**
         * Keeps the caller's list itself rather than a copy, so the caller's later edits appear on
         * the next redraw; the list must not be null because getCount reads its size.
         */
        public GridAdapter(Context cont, List<Integer> resID) {
                this.context = cont;
                this.resIDs = resID;

        }

        public int getCount() {
                return resIDs.size();
        }

        public Object getItem(int position) {
                return resIDs.get(position);
        }

        public long getItemId(int position) {
                return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

                ImageView imageView;

                if (convertView == null) {

                        imageView = new ImageView(context);

                        // 35 dp is converted to pixels for the current screen density before
                        // building the params.
                        AbsListView.LayoutParams aLayout = new AbsListView.LayoutParams(Utility.dip2px(context, 35), Utility.dip2px(context, 35));
                        imageView.setLayoutParams(aLayout);
                        imageView.setAdjustViewBounds(false);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // Padding is given in raw pixels, not dp, and leaves no right-hand
                        // padding.
                        imageView.setPadding(2, 2, 0, 2);
                        imageView.setBackgroundColor(m_nColor);
                        // The override applies only when both dimensions are nonzero, and it
                        // replaces the 35 dp params set above.
                        if(m_nWidth != 0 && m_nHeight != 0) {
                                ViewGroup.LayoutParams rllParams = new ViewGroup.LayoutParams(m_nWidth, m_nHeight);
                                imageView.setLayoutParams(rllParams);
                        }
                }
                else {
                        imageView = (ImageView) convertView;
                }
                try
                {
                        // If decoding runs out of memory, the error is logged, a collection is
                        // requested, and the cell is returned without the new image.
                        imageView.setImageResource(resIDs.get(position));
                } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                        System.gc();
                }

                return imageView;
        }

        public void setBackColor(int nColor)
        {
                m_nColor = nColor;
        }

        public void setImageSize(int nWidth, int nHeight)
        {
                m_nWidth = nWidth;
                m_nHeight = nHeight;
        }
}
