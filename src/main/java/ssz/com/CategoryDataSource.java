/*
 * Builds a list of category names once, at construction: all figure categories first, then the
 * string form of each active package. Either source can drop out without error. A
 * NullPointerException while fetching it, or a null or empty result, leaves that part out, so the
 * pool may end up empty.
 */
package ssz.com;

import java.util.ArrayList;
import java.util.List;

import models.Figure;

public class CategoryDataSource
{
    private ArrayList<String> mCategoryPool = new ArrayList< String >( );
	
	/**
	 * Returns the live list, not a copy, so edits by callers change the pool.
	 */
	public ArrayList<String> getmCategoryPool() {
		return mCategoryPool;
	}
	

    public CategoryDataSource( )
    {
		setupCategoryPool( );
	}

    public int getDataSourceLength()
    {
        return mCategoryPool.size( );
    }

    private void setupCategoryPool()
    {
        String[] allCategories = null;
        try
        {
            allCategories = Figure.getAllCategories( );
        }
        catch ( NullPointerException e )
        {
        }
        if ( allCategories != null && allCategories.length > 0 )
        {
            for ( String item : allCategories )
                mCategoryPool.add( item );
        }
        List< models.Package > allPackages = null;
        try
        {
            allPackages = models.Package.getAllActivePackages( );
        }
        catch ( NullPointerException e )
        {
        }
        if ( allPackages != null && allPackages.size( ) > 0 )
        {
            for ( models.Package item : allPackages )
                mCategoryPool.add( item.toString( ) );
        }
    }
}
