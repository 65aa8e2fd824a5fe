/*
 * Runnable that refreshes the figure player's beat display from the shared MediaManager and
 * reposts itself on the activity's handler every 120 ms while playback is not stopped. Each pass
 * shows the overall beat number, updates the chapter button, scroll position and description when
 * the chapter changes, and lights the current beat button. A stopped activity destroys the media
 * manager instead, and an IllegalStateException triggers Restart; neither case reposts.
 */
package ssz.com;

import models.BeatButton;
import models.Status;

import salsa.Config;

import singletons.MediaManager;

public class ChapterButtonRenderer implements Runnable
{
	private FigurePlayerActivity mActivity;
	private MediaManager mMediaManager;
	
	public ChapterButtonRenderer( FigurePlayerActivity activity)
	{
		mActivity = activity;
		mMediaManager = MediaManager.getInstance( );
	}
	
	@Override
	public void run()
	{
		try
		{
			mMediaManager.getMusicPlayer( );
		}
		catch ( Exception e )
		{
		}
		try
		{
			mMediaManager.getRhytmPlayer( );
		}
		catch ( Exception e )
		{
		}
		
		if ( mActivity.stopped )
		{
			mMediaManager.Destroy( );
		}
		else
		{
			if ( mMediaManager.getStatus( )!= Status.Stopped )
			{
				try
				{
					mMediaManager.UpdateBeats( );

					mActivity.beatIndex = mMediaManager.getCurrentBeat( );

					// set the beat number
					int currentChapter = mMediaManager.getCurrentChapter( );

					// Beat across all chapters, counted from 1: chapter 3, beat index 5 and a
					// NUMBER_OF_BEATS of 8 give (3 - 1) * 8 + 5 + 1 = 22.
					int beatWithChapterValue = ( ( ( currentChapter - 1 ) * mMediaManager.NUMBER_OF_BEATS ) + mActivity.beatIndex + 1 );

					if ( beatWithChapterValue < 1 )
					{
						mActivity.beatText.setText( "-" );
					}
					else if ( beatWithChapterValue < 10 )
					{
					    // beatWithChapterValue = 07 if single digit
						mActivity.beatText.setText( "0" + beatWithChapterValue );
					}
					else
					{
						if (currentChapter <= mMediaManager.getLastChapter() )
						{
						    //beatWithChapterValue = 15 in case it is double digit;
							mActivity.beatText.setText( beatWithChapterValue + "");
						}
						else
						{
							mActivity.beatText.setText( "-" );
						}						
					}
					
					// The flag is set on reaching chapter getNumberOfChapters() - 1 and cleared
					// again once playback moves back below it.
					if ( !mActivity.isMusicIntsructorStoped 
							&& currentChapter == mMediaManager.getNumberOfChapters() - 1 )
					{
						mActivity.isMusicIntsructorStoped = true;						
					}
					if ( mActivity.isMusicIntsructorStoped && 
							currentChapter < mMediaManager.getNumberOfChapters() - 1 )
					{
						mActivity.isMusicIntsructorStoped = false;
					}
					// chapter changed
					if ( currentChapter != mActivity.oldChapter )
					{
						mActivity.oldChapter = currentChapter;
						mActivity.SetActiveChapterButton( currentChapter );
						if ( mMediaManager.getStatus( )== Status.Play && mActivity.chaptersButton != null && mActivity.chaptersButton.length > 0 && mActivity.chaptersButton[0] != null )
						{
							// Each chapter button takes its width plus both margins, so chapter n
							// sits n such steps from the left; the first button's width stands for
							// all.
							int scrollPosX = currentChapter * ( Config.getChapterRightMargin( ) + Config.getChapterLeftMargin( ) + mActivity.chaptersButton[0].getWidth( ) );
							mActivity.topSlidingView.scrollTo( scrollPosX, 0 );
						}
						if ( mMediaManager.IsDescription( ) )
						{
							mActivity.RenderDescription( currentChapter - 1 );
						}
					}
					
					for ( BeatButton b : mActivity.mBeats )
					{
						b.IsActive( false );
					}
					try
					{
                        // Beats light up only for chapters 1 through getNumberOfChapters() - 2,
                        // and an index past mBeats is ignored.
                        if ( currentChapter != 0 )
                        {
                            if ( currentChapter < mMediaManager.getNumberOfChapters() - 1 )
                            {
                                mActivity.mBeats[mActivity.beatIndex].IsActive( true );
                            }
                        }
                    }
					catch ( IndexOutOfBoundsException e )
					{
					}
					mActivity.mHandler.postDelayed( this, 120 );
				}
				catch ( IllegalStateException e )
				{
					mMediaManager.Restart();
				}
			}
		}
	
	}
}
