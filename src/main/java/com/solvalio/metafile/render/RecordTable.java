/*
 * Bundles what MetafileReader parsed: the record list, a fixed-size object table of preallocated
 * slots, the units per inch and the extents. Device sizes convert the extents to 72 dpi. The
 * origin is the only state that changes after construction, through its setters.
 */
package com.solvalio.metafile.render;

import java.util.List;

/**
 * The records of a metafile, its object table and its window and device sizes.
 */
public class RecordTable {

	private final List<MetaRecord> records;
	private final RecordObject[] objects;
	private final int unitsPerInch;
	private final float extentX, extentY;
	/**
	 * Zero until set.
	 */
	private float originX, originY;

	/**
	 * @param unitsPerInch logical units per inch
	 * @param extentX the picture's width in logical units
	 * @param extentY the picture's height in logical units
	 */
	public RecordTable( List<MetaRecord> records, int objectCount, int unitsPerInch, float extentX, float extentY) {
		this.records = records;
		// Every slot is created up front, so getObject within range never returns null and
		// addObject only changes fields.
		this.objects = new RecordObject[objectCount];
		for ( int i = 0; i < objectCount; ++i) {
			objects[i] = new RecordObject();
		}
		this.unitsPerInch = unitsPerInch;
		this.extentX = extentX;
		this.extentY = extentY;
	}

	public int getRecordCount() {
		return records.size();
	}

	public MetaRecord getRecord( int index) {
		return records.get( index);
	}

	public boolean isEmpty() {
		return records.isEmpty();
	}

	public int getObjectCount() {
		return objects.length;
	}

	public RecordObject getObject( int index) {
		return objects[index];
	}

	public int getUnitsPerInch() {
		return unitsPerInch;
	}

	/** 350 makes one dash unit one device pixel. */
	public float getStrokeScale() {
		return 350;
	}

	public float getExtentX() {
		return extentX;
	}

	public float getExtentY() {
		return extentY;
	}

	/** The picture's width at 72 dpi. */
	public int getDeviceWidth() {
		// Logical units divided by units per inch give inches, and times 72 give points; for
		// example, an extent of 1440 at 1440 units per inch gives 72.
		return Math.round( extentX * 72 / unitsPerInch);
	}

	public int getDeviceHeight() {
		return Math.round( extentY * 72 / unitsPerInch);
	}

	public float getOriginX() {
		return originX;
	}

	public void setOriginX( float originX) {
		this.originX = originX;
	}

	public float getOriginY() {
		return originY;
	}

	public void setOriginY( float originY) {
		this.originY = originY;
	}
}
