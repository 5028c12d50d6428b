package com.solritia.opengl.mesh;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Class mesh Group keeps a collection of mesh objects and draws one of
 * them at a time: the current child, or the first child if none was selected.
 * <p/>
 * Geometry set on the group (vertices, indices, texture coordinates) and
 * resource release are forwarded to all children.
 */
public class Group extends Mesh {
    /** The current child that we're going to draw. */
    private Mesh current;

    /** All sub-objects. */
    private final Vector<Mesh> mChildren = new Vector<Mesh>();

    /**
     * Only one child is drawn per frame; an empty group with no current child draws nothing.
     */
    @Override
    public void draw(GL10 gl) {
        // Draw the current sub-object, falling back to the first one.
        if (current != null) {
            current.draw(gl);
        } else if (mChildren.size() > 0) {
            mChildren.get(0).draw(gl);
        }
    }

    /**
     * Sets the current index.
     * @param index
     */
    public void setCurrentIndex(int index) {
        // Out-of-range indexes are ignored and keep the previous current child.
        if ((index) >= 0 && (index < mChildren.size())) {
            current = mChildren.get(index);
        }
    }

    /**
     * Resets the index.
     * Sets it to the first (0) element.
     */
    public void resetIndex() {
        // Throws when the group has no children; unlike setCurrentIndex this does not check
        // bounds.
        current = mChildren.get(0);
    }

    /**
     * Add a mesh to the group.
     *
     * @see java.util.Vector#add(int, java.lang.Object)
     */
    public void add(final int location, final Mesh object) {
        mChildren.add(location, object);
    }

    /**
     * Add a mesh to the group.
     *
     * @see java.util.Vector#add(java.lang.Object)
     */
    public boolean add(final Mesh object) {
        return mChildren.add(object);
    }

    /** Removes all children from this group. */
    public void clear() {
        mChildren.clear();
    }

    /** @see java.util.Vector#get(int). */
    public Mesh get(final int location) {
        return mChildren.get(location);
    }

    /** @see java.util.Vector#remove(int). */
    public Mesh remove(final int location) {
        // Removing the child that is current leaves current pointing at it, so draw keeps showing
        // it.
        return mChildren.remove(location);
    }

    /** @see java.util.Vector#remove(java.lang.Object). */
    public boolean remove(final Object object) {
        return mChildren.remove(object);
    }

    /** @see java.util.Vector#size(). */
    public int size() {
        return mChildren.size();
    }

    /** Sets the vertex buffer for all children of this mesh group. */
    @Override
    public void setVertices(final float[] vertices) {
        // Every child receives the same array, so all children share one geometry.
        for (final Mesh child : mChildren) {
            child.setVertices(vertices);
        }
    }

    @Override
    protected void setIndices(final short[] indices) {
        for (final Mesh child : mChildren) {
            child.setIndices(indices);
        }
    }

    @Override
    protected void setTextureCoordinates(final float[] textureCoords) {
        for (final Mesh child : mChildren) {
            child.setTextureCoordinates(textureCoords);
        }
    }

    @Override
    public void releaseResources(final GL10 gl) {
        for (final Mesh child : mChildren) {
            child.releaseResources(gl);
        }
    }

}
