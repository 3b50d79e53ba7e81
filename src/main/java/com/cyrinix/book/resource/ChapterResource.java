/*
 * Represents one chapter as a tree node that is also the list of its child chapters, filled from
 * the attributes of a chapter XML element. Its byte size is measured by reading its content asset
 * to the end, and a chapter counts as readable content only when that size is non-zero and it has
 * no children.
 */
package com.cyrinix.book.resource;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ChapterResource
	extends ArrayList<ChapterResource>
{

	/**
	 * Orders by parent id only; BookResource sorts with it so root chapters are nested-into before
	 * their children are moved.
	 */
	public static
	Comparator<ChapterResource> comparator = new Comparator<ChapterResource>()
	{
		@Override
		public
		int compare(ChapterResource x, ChapterResource y)
		{
			return x.m_parent - y.m_parent;
		}
	};

	private final String ATTR_NAME_ID = "id";

	private final String ATTR_NAME_PARENT = "parent";

	private final String ATTR_NAME_TITLE = "title";

	private final String ATTR_NAME_CONTENT = "content";

	public int m_id;

	public int m_parent;

	public String m_title;

	public String m_content;

	/**
	 * Byte length of the content asset; it stays 0 when there is no content attribute or the asset
	 * cannot be read.
	 */
	long m_size;

	/**
	 * Set by BookResource to the parent's level plus one when it moves this chapter under that
	 * parent; top-level chapters keep 0.
	 */
	int m_nestingLevel; // Уровень вложеннности

	boolean m_expanded; // Состояние узла (свернуто/раскрыто)


	/**
	 * Leaves every field at its empty default: no id, no parent, no content and size 0.
	 */
	protected
	ChapterResource()
	{
		m_id = -1;
		m_parent = -1;
		m_title = null;
		m_content = null;
		m_size = 0;
		m_nestingLevel = 0;
		m_expanded = false;
	}

	ChapterResource(Node node)
	{
		m_id = -1;
		m_parent = -1;
		m_title = null;
		m_content = null;
		m_size = 0;

		m_nestingLevel = 0;
		m_expanded = false;

		NamedNodeMap attrs = node.getAttributes();

		for (int cnt = 0; cnt < attrs.getLength(); cnt++)
		{
			Node attr = attrs.item(cnt);

			// Attribute names are lowercased before matching, so ID or Id also match, and unknown
			// attributes are ignored; a non-numeric id or parent throws NumberFormatException out
			// of the constructor.
			switch (attr.getNodeName().toLowerCase())
			{
				case ATTR_NAME_ID:
				{
					m_id = Integer.parseInt(attr.getNodeValue());
				}
					break;

				case ATTR_NAME_PARENT:
				{
					m_parent = Integer.parseInt(attr.getNodeValue());
				}
					break;

				case ATTR_NAME_TITLE:
				{
					m_title = attr.getNodeValue();
				}
					break;

				case ATTR_NAME_CONTENT:
				{
					m_content = attr.getNodeValue();
				}
					break;
			}
		}

		if (m_content != null && m_content.isEmpty() == false)
		{
			m_size = 0;

			// A null stream from openFile makes read throw; the error is printed and m_size stays
			// 0, so the chapter is not content.
			try (InputStream stream = BookResource.openFile(m_content))
			{
				byte[] buffer = new byte[200];

				int count = stream.read(buffer);
				while (count > 0)
				{
					m_size += count;

					count = stream.read(buffer);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public boolean isContent()
	{
		// A chapter that has children is never content, even when it has a non-empty asset of its
		// own.
		return m_size != 0 && size() == 0;
	}

	public int getNestingLevel()
	{
		return m_nestingLevel;
	}

	public boolean isExpanded()
	{
		return m_expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.m_expanded = expanded;
	}
}
