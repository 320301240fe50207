/*
 * Represents a planar polygon as a circular doubly linked ring of edges, each edge holding the
 * vertex it starts from, with vertices stored as 2D coordinates in the polygon's own plane. The
 * origin and rotation fields map those points back to world space, and PolygonBuilder maps world
 * points the other way, reusing vertices by local position through a map that several builders can
 * share. Intersecting copies two polygons into one frame with a shared map, splits edges where
 * they cross and traces between the two rings, or else bridges an inner polygon into the outer
 * one.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class Polygon implements Iterable<Polygon.Edge>
{
	static final class Edge
	{
		private Polygon polygon;
		public Vertex vertex;
		public Edge next, prev;
		private int id;
		/**
		 * Set by combine to 0 for edges copied from the first polygon and 1 for those from the
		 * second.
		 */
		public int side;

		public Edge(Polygon outer, Vertex v)
		{
			polygon = outer;
			// The id comes from the owning polygon's edgeCount, so constructing an Edge also
			// counts it in that polygon.
			id = polygon.edgeCount++;
			vertex = v;

			// A new edge points at itself until it is linked into a ring; prev stays null here.
			next = this;
			// A vertex keeps the first edge created from it, which intersectCoplanar later uses to
			// start walking the inner ring.
			if (v.edge == null)
			{
				v.edge = this;
			}
		}

		@Override
		public final String toString()
		{
			return String.format("%s.e%d v%d%s->v%d%s", polygon.getName(), id, vertex.index, vertex.getWorldPosition(),
					next.vertex.index, next.vertex.getWorldPosition());
		}

		/**
		 * Get the vector from this edge's vertex to the next edge's vertex
		 */
		public final Vector2 getDirection()
		{
			return Vector2.sub(this.next.vertex.position, this.vertex.position);
		}

		/**
		 * Insert a vertex after the current edge, will create a new polygon
		 * edge.
		 */
		public final Edge insertAfter(Vertex v)
		{
			// Splices the new edge between this edge and its successor, fixing both next and prev
			// links; for a ring A->B it yields A->V->B.
			Edge e = new Edge(polygon, v);
			e.prev = this;
			e.next = this.next;
			this.next.prev = e;
			this.next = e;
			return e;
		}

		/**
		 * Append the vertex after current edge, the newly created edge will be
		 * returned.
		 */
		public final Edge append(Vertex v)
		{
			// Only this edge's next is set and the new edge still points to itself, so the caller
			// links the tail, as intersectCoplanar does after its last append.
			Edge e = new Edge(this.polygon, v);
			this.next = e;
			return e;
		}
	}

	static final class Vertex
	{
		public int index;
		public int sourceId;
		public Vector2 position = new Vector2();
		private Polygon owner;
		public Edge edge;
		public Intersects intersection;

		public Vertex(Polygon outer, int index, Vector2 position)
		{
			owner = outer;
			this.index = index;
			this.position.copyFrom(position);
		}

		public final Vector3 getWorldPosition()
		{
			Polygon polygon = owner;
			// Local x and y become world x and z offsets from the origin, and the origin's y
			// supplies the height; position (1,2) with origin (0,5,0) gives (1,5,2) before the
			// rotation turns the plane back to the polygon's normal.
			Vector3 result = new Vector3((this.position.x + polygon.origin.x), polygon.origin.y,
					(this.position.y + polygon.origin.z));
			result = Quaternion.mul(polygon.rotation, result);
			return result;
		}

		@Override
		public final String toString()
		{
			return String.format("v%d%s", this.index, this.position.toString());
		}
	}

	/**
	 * The constructor sets forward to false, so advance follows next links; its prefetch already
	 * moves to the start edge, so getCurrent is valid at once and advance returns false when the
	 * walk comes back to start.
	 */
	static final class EdgeIterator implements Iterator<Edge>
	{
		private Edge start;
		private boolean forward;
		private Edge current;
		private boolean hasMore;
		private Edge nextEdge;

		public EdgeIterator(Edge start, boolean forward)
		{
			this.start = start;
			this.forward = false;
			prefetch();
		}

		public final boolean advance()
		{
			if (current == null)
			{
				current = start;
				return true;
			}
			if (forward)
			{
				current = current.prev;
			}
			else
			{
				current = current.next;
			}
			if (current == start)
			{
				return false;
			}
			return true;
		}

		public final Edge getCurrent()
		{
			return current;
		}

		@Override
		public final boolean hasNext()
		{
			return hasMore;
		}

		@Override
		public final Edge next()
		{
			return prefetch();
		}

		@Override
		public final void remove()
		{
			throw new UnsupportedOperationException();
		}

		/**
		 * Returns the edge fetched by the previous call and looks one step ahead, so hasNext is
		 * known before next is called; the call from the constructor returns null.
		 */
		private Edge prefetch()
		{
			Edge current = nextEdge;
			hasMore = advance();
			nextEdge = hasMore ? this.current : null;
			return current;
		}
	}

	/**
	 * Holds the edge on each ring that starts at a crossing vertex; getEdge(true) gives the first
	 * polygon's edge and false the second's.
	 */
	public static class Intersects
	{
		public Edge edgeA, edgeB;
		public Vector2[] intersects;

		public Edge getEdge(boolean forward)
		{
			if (forward)
				return edgeA;
			return edgeB;
		}
	}

	public static class PolygonBuilder
	{
		private Quaternion rotation = new Quaternion();
		private Polygon polygon;
		public Edge last;
		private Edge firstEdge;
		private Vertex firstVertex;
		/**
		 * Keyed by local 2D position so repeated points share one Vertex; passing the same map to
		 * several builders lets their polygons share vertices.
		 */
		private HashMap<Vector2, Vertex> vertexMap;

		public PolygonBuilder(Polygon polygon)
		{
			this(polygon, new HashMap<Vector2, Vertex>());
			this.attach(polygon);
		}

		public PolygonBuilder(Polygon polygon, HashMap<Vector2, Vertex> vertexMap)
		{
			this.vertexMap = vertexMap;
			attach(polygon);
		}

		public PolygonBuilder()
		{
			this.vertexMap = new HashMap<Vector2, Vertex>();
		}

		public void attach(Polygon polygon)
		{
			this.polygon = polygon;
			this.last = null;
			this.firstEdge = null;
			this.firstVertex = null;
			// getVertex projects world points with this rotation, and the ring's existing vertices
			// are registered so they are reused.
			this.rotation.copyFrom(this.polygon.inverseRotation);
			Edge e = this.polygon.firstEdge;
			// On a new polygon edgeCount is zero, so the loop never touches the null firstEdge.
			for (int i = 0; i < this.polygon.edgeCount; i++)
			{
				vertexMap.put(e.vertex.position, e.vertex);
				e = e.next;
			}
		}

		/**
		 * Update the polygon's normal.
		 */
		public void updateNormal(Vector3 normal, Vector3 firstVertex_)
		{
			// rotation turns the normal onto the Y axis, so local coordinates are the rotated x
			// and z, while the polygon's own rotation does the reverse; this must run before
			// vertices are added because getVertex uses rotation.
			this.polygon.normal.copyFrom(normal.normalize());
			this.rotation.copyFrom(Quaternion.fromRotation(this.polygon.normal, Vector3.Y_AXIS));
			this.polygon.origin
					.copyFrom(Vector3.mul(Quaternion.mul(this.rotation, firstVertex_), Vector3.Y_AXIS));
			this.polygon.rotation.copyFrom(Quaternion.fromRotation(Vector3.Y_AXIS, this.polygon.normal));
			this.polygon.inverseRotation.copyFrom(this.polygon.rotation.inverse());
		}

		public void add(Vector3[] vertices)
		{
			// The normal comes from all points and the origin from the first, so an empty array
			// fails at vertices[0].
			updateNormal(Normals.fromPoints(vertices), vertices[0]);
			for (int i = 0; i < vertices.length; i++)
			{
				this.add(vertices[i], 0);
			}
		}

		public void add(VectorData vertices)
		{
			updateNormal(Normals.fromVectorData(vertices), vertices.get(0));
			for (int i = 0; i < vertices.size(); i++)
			{
				this.add(vertices.get(i), 0);
			}
		}

		public void add(Vector3[] vertices, int[] indices)
		{
			updateNormal(Normals.fromPoints(vertices), vertices[0]);
			for (int i = 0; i < indices.length; i++)
			{
				this.add(vertices[indices[i]], 0);
			}
		}

		public boolean add(Vector3 v, int index)
		{
			return add(getVertex(v, index));
		}

		public boolean add(Vector2 v, int index)
		{
			return add(getVertex(v, index));
		}

		/**
		 * Append the vertex to polygon. Return true if the last vertex is not
		 * the connect first vertex.
		 */
		public boolean add(Vertex v)
		{
			// The first vertex makes a one-edge ring linked to itself; the polygon's firstEdge is
			// set only if it is still null.
			if (this.last == null)
			{
				this.last = new Edge(this.polygon, v);
				this.last.next = this.last.prev = this.last;
				this.firstEdge = this.last;
				this.firstVertex = v;
				if (this.polygon.firstEdge == null)
				{
					this.polygon.firstEdge = this.firstEdge;
				}
				return true;
			}
			else
			{
				// Each later vertex goes between last and firstEdge, so the ring stays closed
				// after every call.
				Edge e = new Edge(this.polygon, v);
				this.last.next = e;
				e.prev = this.last;
				e.next = this.firstEdge;
				this.last = e;
				this.firstEdge.prev = (this.last);
				// Reaching the first vertex again returns false to signal closure, though the
				// closing edge is still linked.
				if (v != this.firstVertex)
				{
					return true;
				}
			}
			return false;
		}

		public Vertex getVertex(Vector3 worldPosition, int sourceId)
		{
			Vector3 localPos = Quaternion.mul(this.rotation, worldPosition);
			return getVertex(new Vector2(localPos.x, localPos.z), sourceId);
		}

		public Vertex getVertex(Vector2 localPosition, int sourceId)
		{
			// A new vertex takes the polygon's vertexCount as its index and is stored in the map,
			// so later lookups at the same position return it.
			Vertex[] vertex = new Vertex[1];
			if (!AsposeUtils.tryGetValue(this.vertexMap, localPosition, vertex))
			{
				vertex[0] = new Vertex(polygon, polygon.vertexCount, localPosition);
				vertex[0].sourceId = sourceId;
				polygon.vertexCount++;
				vertexMap.put(localPosition, vertex[0]);
			}
			return vertex[0];
		}
	}

	int vertexCount;
	int edgeCount;
	Edge firstEdge;
	Vector3 normal = new Vector3();
	Vector3 origin = new Vector3();
	Quaternion rotation = new Quaternion();
	Quaternion inverseRotation = new Quaternion();
	private String name;

	public final String getName()
	{
		return name;
	}

	public Polygon()
	{
	}

	public final PolygonBuilder builder()
	{
		return new PolygonBuilder(this);
	}

	/**
	 * Walks the ring once from firstEdge collecting source ids in ring order; it requires
	 * firstEdge to be set.
	 */
	final int[] getIndices()
	{
		IndexBuilder ib = new IndexBuilder();
		Edge edge = this.firstEdge;
		do
		{
			ib.add(edge.vertex.sourceId);
			edge = edge.next;
		} while (edge != this.firstEdge);
		return ib.toArray();
	}

	/**
	 * project the world coordinate to the plane which constructed by current polygon
	 */
	private Vector2 projectTo2D(Vector3 v)
	{
		// After rotating into the plane's frame, y is the distance along the normal and is
		// dropped.
		v = Quaternion.mul(this.inverseRotation, v);
		Vector2 result = new Vector2(v.x, (v.z));
		return result;
	}

	private void copyStateTo(Polygon polygon)
	{
		polygon.inverseRotation.copyFrom(this.inverseRotation);
		polygon.rotation.copyFrom(this.rotation);
		polygon.origin.copyFrom(this.origin);
		polygon.normal.copyFrom(this.normal);
	}

	/**
	 * Combine two polygon into a working polygon, return the stitch for test
	 */
	private PolygonBuilder combine(Polygon polygonA, Polygon polygonB, Polygon polygonAOut, Polygon polygonBOut)
	{
		// Both outputs take this polygon's frame, and the one builder keeps a single vertex map
		// across both attaches, so a point on both rings becomes one Vertex; polygon A's local
		// positions are reused directly, while B is projected again from world space.
		PolygonBuilder stitch = new PolygonBuilder();
		copyStateTo(polygonAOut);
		polygonAOut.name = polygonA.name;
		copyStateTo(polygonBOut);
		polygonBOut.name = polygonB.name;
		stitch.attach(polygonAOut);
		Edge edge = polygonA.firstEdge;
		do
		{
			stitch.add(edge.vertex.position, edge.vertex.sourceId);
			stitch.last.side = (0);
			edge = edge.next;
		} while (edge != polygonA.firstEdge);

		stitch.attach(polygonBOut);
		edge = polygonB.firstEdge;
		do
		{
			stitch.add(edge.vertex.getWorldPosition(), edge.vertex.sourceId);
			stitch.last.side = (1);
			edge = edge.next;
		} while (edge != polygonB.firstEdge);
		return stitch;
	}

	/**
	 * Get the intersect polygon
	 */
	final Polygon intersect(Polygon polygon, int recursiveDepth)
	{
		Polygon working = new Polygon();
		Polygon empty = new Polygon();
		// If the normals don't match, reverse the winding of the cut polygon.
		if (polygon.normal.differsFrom(this.normal))
		{
			Polygon inverted = polygon;
			Polygon invertedNew = new Polygon();
			invertedNew.origin.copyFrom(inverted.origin);
			invertedNew.normal.copyFrom(inverted.normal);
			invertedNew.inverseRotation.copyFrom(inverted.inverseRotation);
			invertedNew.rotation.copyFrom(inverted.rotation);

			invertedNew.name = inverted.name;
			// Create a stack data array of edges to rebuild the cycle
			ArrayList<Edge> edgeStack = new ArrayList<Edge>();
			Edge edge = polygon.firstEdge;
			do
			{
				// Creating edges on invertedNew counts them in its edgeCount.
				edgeStack.add(new Edge(invertedNew, edge.vertex));
				edge = edge.next;
			} while (edge != polygon.firstEdge);
			int count = edgeStack.size();
			// Each copy's next points to the previous copy, reversing the order: for three edges
			// the ring becomes 0->2->1->0.
			for (int i = edgeStack.size() - 1; i >= 0; i--)
			{
				edgeStack.get(i).next = edgeStack.get((i - 1 + count) % count);
				edgeStack.get(i).prev = edgeStack.get((i + 1) % count);
			}
			// We just use the first edge as the start edge.
			invertedNew.firstEdge = edgeStack.get(0);
			polygon = invertedNew;
		}
		// working and empty become the copies of this and of the possibly reversed other polygon.
		PolygonBuilder stitch = combine(this, polygon, working, empty);
		int count4Intersects = 0;
		Intersects first = null;
		Vector2[] result = (Vector2[]) ArrayTypes.vector2.newArray(2);
		EdgeIterator it1 = (EdgeIterator) working.iterator();
		// Every edge of working is tested against every edge of the other ring; edges inserted at
		// crossings are linked after the current edge, so the walks reach them too.
		do
		{
			Edge e1 = it1.getCurrent();
			EdgeIterator it2 = (EdgeIterator) empty.iterator();
			do
			{
				Edge e2 = it2.getCurrent();
				Vector2 v1 = e1.vertex.position;
				Vector2 d1 = e1.getDirection();
				Vector2 v2 = e2.vertex.position;
				Vector2 d2 = e2.getDirection();
				Vector2 v3 = Vector2.sub(v2, v1);
				double cross = d1.cross(d2);
				double sqrCross = cross * cross;
				double sqrLenA = d1.dot(d1);
				double sqrLenB = d2.dot(d2);
				int kind;
				// Lines count as non-parallel when the squared cross exceeds 1e-10 times both
				// squared lengths, a tolerance scaled to edge length; s and t are then the
				// crossing's positions along e1 and e2, and both must lie in 0..1.
				if (sqrCross > sqrLenA * 1e-10 * sqrLenB)
				{
					double s = v3.cross(d2) / cross;
					if (s < 0 || s > 1)
					{
						kind = 0;
					}
					else
					{
						double t = v3.cross(d1) / cross;
						if (t < 0 || t > 1)
						{
							kind = 0;
						}
						else
						{
							if (result != null)
								result[0] = Vector2.add(v1, Vector2.mul(s, d1));
							kind = 1;
						}
					}
				}
				else
				{
					// For parallel edges, v3 off e1's line means no contact; otherwise alpha and
					// beta place e2's ends along e1 in units of its length, so e1 at (0,0) with d1
					// (4,0) and e2 at (2,0) with d2 (4,0) give 0.5 and 1.5, an overlap from (2,0)
					// to (4,0).
					double dot = v3.dot(v3);
					double crossVV1 = v3.cross(d1);
					double sqrCrossVV1 = crossVV1 * crossVV1;
					if (sqrCrossVV1 > sqrLenA * 1e-10 * dot)
					{
						kind = 0;
					}
					else
					{
						double alpha = d1.dot(v3) / sqrLenA;
						double beta = alpha + d1.dot(d2) / sqrLenA;
						double minT = Math.min(alpha, beta);
						double maxT = Math.max(alpha, beta);
						if (minT > 1 || maxT < 0)
						{
							kind = 0;
						}
						else if (1 > minT && 0 < maxT)
						{
							if (result != null)
							{
								double st1 = Math.max(0, minT);
								double st2 = Math.min(1, maxT);
								result[0] = Vector2.add(v1, Vector2.mul(st1, d1));
								result[1] = Vector2.add(v1, Vector2.mul(st2, d1));
							}
							kind = 2;
						}
						else if (1 > minT)
						{
							// Here maxT is 0, so the single contact is e1's start; in the last
							// branch minT is 1, giving e1's end.
							if (result != null)
								result[0] = Vector2.add(v1, Vector2.mul(0, d1));
							kind = 1;
						}
						else
						{
							if (result != null)
								result[0] = Vector2.add(v1, Vector2.mul(1, d1));
							kind = 1;
						}
					}
				}
				if (kind != 0)
				{
					// The crossing goes through the shared map, so a crossing at an existing
					// vertex reuses it; 0xffff_ffff is -1 as an int.
					Vertex intersect = stitch.getVertex(result[0], 0xffff_ffff);

					Edge ne1 = e1;
					Edge ne2 = e2;
					// An edge is split only when the crossing is not already one of its ends.
					if (intersect != e1.vertex && intersect != e1.next.vertex)
					{
						ne1 = e1.insertAfter(intersect);
					}
					if (intersect != e2.vertex && intersect != e2.next.vertex)
					{
						ne2 = e2.insertAfter(intersect);
					}
					Intersects inter = new Intersects();
					inter.edgeA = ne1;
					inter.edgeB = ne2;
					inter.intersects = result;
					// The vertex keeps its crossing so the tracing walk below can switch rings
					// there.
					intersect.intersection = inter;
					if (count4Intersects == 0)
					{
						first = inter;
					}
					count4Intersects += 1;
				}
			} while (it2.advance());
		} while (it1.advance());
		// The trace starts on the second ring and flips between the two rings at each crossing
		// vertex, stopping when it returns to its start vertex.
		if (count4Intersects > 1 && first != null)
		{
			Polygon newbuf = new Polygon();
			copyStateTo(newbuf);
			boolean forward = false;
			Edge e = first.getEdge(false);
			Vertex start = e.vertex;
			PolygonBuilder wp = new PolygonBuilder(newbuf);
			do
			{
				wp.add(e.vertex.position, e.vertex.sourceId);
				e = e.next;
				if (e.vertex.intersection != null)
				{
					forward = !forward;
					e = e.vertex.intersection.getEdge(forward);
				}
			} while (e.vertex != start);
			return newbuf;
		}
		else if (isInside(empty))
		{
			// Reached with at most one crossing and every vertex of the other ring inside this
			// one; otherwise the copy of this polygon is returned.
			empty = intersectCoplanar(empty);
			return empty;
		}
		return working;
	}

	private Polygon intersectCoplanar(Polygon polygon)
	{
		// Normals whose cross product has a squared length above 1e-10 make the polygons
		// non-coplanar.
		if ((this.normal.cross(polygon.normal).getLength2() > 1e-10))
		{
			throw new RuntimeException("Two polygons are not in the same plane");
		}
		HashMap<Vector2, Vertex> allVertices = new HashMap<Vector2, Vertex>();
		// The copy and the builder share allVertices, so points added at existing positions reuse
		// the copy's vertices.
		Polygon working = this.copyWithVertices(allVertices);

		PolygonBuilder pb = new PolygonBuilder(working, allVertices);
		// Pick the vertex of the inner polygon with the largest x
		Vertex p = null;
		Edge edge = polygon.firstEdge;
		do
		{
			if (p == null || edge.vertex.position.x > p.position.x)
			{
				p = edge.vertex;
			}
			edge = edge.next;
		} while (edge != polygon.firstEdge);
		Vector2 origin = working.projectTo2D(p.getWorldPosition());
		Vector2 extRay = Vector2.ZERO.clone();
		Vertex connect = null;
		edge = working.firstEdge;
		double closestLen = -1;
		Vector2 dir = new Vector2(1, 0);
		do
		{
			Vertex next = edge.next.vertex;
			Vertex currentVertex = edge.vertex;
			// Test ray-segment intersects
			Vector2 p1 = currentVertex.position;
			Vector2 p2 = next.position;
			Vector2 v1 = Vector2.sub(p2, p1);

			// d1 is the parameter along the edge from p1 and d2 the distance along the +x ray;
			// origin (0,0) and edge (2,-1)->(2,1) give d1 0.5 and d2 2, a hit at (2,0).
			double d1 = (-(dir.y * (origin.x - p1.x)) + dir.x * (origin.y - p1.y)) / (-(v1.x * dir.y) + dir.x * v1.y);
			double d2 = (v1.x * (origin.y - p1.y) - v1.y * (origin.x - p1.x)) / (-(v1.x * dir.y) + dir.x * v1.y);
			Vector2 intersects = d1 >= 0 && d1 <= 1 && d2 >= 0
					? new Vector2(origin.x + d2 * dir.x, origin.y + d2 * dir.y) : null;
			if (intersects != null)
			{
				Vector2 diff = Vector2.sub(intersects, origin);
				double len = diff.lengthSquared();
				if (closestLen < 0 || len < closestLen)
				{
					closestLen = len;
					extRay.copyFrom(intersects);
					// The hit edge's endpoint with larger x becomes the candidate to connect to.
					connect = currentVertex.position.x > next.position.x ? currentVertex : next;
				}
			}
			edge = edge.next;
		} while (edge != working.firstEdge);
		// Prefer a vertex lying inside the triangle (origin, extRay, connect)
		edge = working.firstEdge;
		Vertex closestToCurrent = null;
		Vector2 pToExt = Vector2.sub(extRay, origin);
		double lenToExt = pToExt.getLength();
		double closest = 1;
		do
		{
			if (connect != null && edge.vertex != connect)
			{
				Vector2 e = edge.vertex.position;
				Vector2 ep = connect.position;
				Vector2 extp = extRay;
				// s and t are barycentric weights of the vertex in the triangle origin, extRay,
				// connect, with a its signed area; all three weights positive means strictly
				// inside.
				double a = 0.5
						* (-(extp.y * ep.x) + origin.y * (-extp.x + ep.x) + origin.x * (extp.y - ep.y) + extp.x * ep.y);
				double s = 1.0 / (a * 2.0) * (origin.y * ep.x - origin.x * ep.y + (ep.y - origin.y) * e.x
						+ (origin.x - ep.x) * e.y);
				double t = 1.0 / (a * 2.0) * (origin.x * extp.y - origin.y * extp.x + (origin.y - extp.y) * e.x
						+ (extp.x - origin.x) * e.y);
				boolean insideTriangle = s > 0 && t > 0 && (1.0 - s - t) > 0;

				if (insideTriangle)
				{
					Vector2 ep2 = Vector2.sub(edge.vertex.position, origin);
					double dot = pToExt.dot(ep2);
					double cosValue = dot / (lenToExt * ep2.getLength());
					// Among inside vertices the smallest cosine to the ray, the widest angle from
					// it, wins, and closest starting at 1 lets any inside vertex off the ray's
					// direction qualify.
					if (cosValue < closest)
					{
						closest = cosValue;
						closestToCurrent = edge.vertex;
					}
				}
			}
			edge = edge.next;
		} while (edge != working.firstEdge);
		if (closestToCurrent != null)
		{
			connect = closestToCurrent;
		}
		if (connect == null)
		{
			throw new IllegalStateException("Cannot find P point in polygon intersection test");
		}
		// Splice the inner polygon into the outer one after the connecting vertex
		Edge edgeP = p.edge;
		// From connect the new edges visit the inner ring from p round to p again, return to
		// connect and rejoin connect's old successor, a two-way bridge joining both rings; points
		// go through pb so positions already in the outer ring reuse its vertices.
		Edge edgeQ = connect.edge;
		Edge nextEdgeQ = edgeQ.next;
		do
		{
			edgeQ = edgeQ.append(pb.getVertex(edgeP.vertex.getWorldPosition(), edgeP.vertex.sourceId));
			edgeP = edgeP.next;
		} while (edgeP.vertex != p);
		edgeQ = edgeQ.append(pb.getVertex(p.getWorldPosition(), p.sourceId));
		edgeQ = edgeQ.append(connect);
		edgeQ.next = nextEdgeQ;
		return working;
	}

	private Polygon copyWithVertices(HashMap<Vector2, Vertex> allVertices)
	{
		Polygon p = new Polygon();
		p.normal.copyFrom(this.normal);
		p.origin.copyFrom(this.origin);
		p.rotation.copyFrom(this.rotation);
		p.inverseRotation.copyFrom(this.inverseRotation);
		p.name = this.name;
		PolygonBuilder pb = new PolygonBuilder(p, allVertices);
		Edge edge = this.firstEdge;
		// Copies exactly edgeCount edges from firstEdge onward.
		for (int i = 0; i < this.edgeCount; i++)
		{
			pb.add(edge.vertex.position, edge.vertex.sourceId);
			edge = edge.next;
		}
		return p;
	}

	/**
	 * Test for all vertices of the flat polygon, whether the vertices is inside the polygon or not.
	 */
	private boolean isInside(Polygon flat)
	{
		Edge edge = flat.firstEdge;

		for (int i = 0; i < flat.edgeCount; i++)
		{
			Vector3 current = edge.vertex.getWorldPosition();
			Vector2 p = projectTo2D(current);
			boolean inside = false;
			Edge e = this.firstEdge;
			// previous starts at the last vertex so the first step tests the ring's closing edge.
			Vector2 previous = this.firstEdge.prev.vertex.position.clone();
			for (int j = 0; j < this.edgeCount; j++)
			{
				Vector2 pt = e.vertex.position.clone();
				// Even-odd test: each edge spanning p's y whose crossing lies left of p flips
				// inside, so an odd count means inside; the first vertex outside ends the whole
				// test with false.
				if (pt.y < p.y && previous.y >= p.y ||
						previous.y < p.y && pt.y >= p.y)
				{
					if ((pt.x + (p.y - pt.y) / (previous.y - pt.y) * (previous.x - pt.x)) < p.x)
					{
						inside = !inside;
					}
				}
				previous.copyFrom(pt);
				e = e.next;
			}
			if (!inside)
			{
				return false;
			}
			edge = edge.next;
		}
		return true;
	}

	@Override
	public final String toString()
	{
		return String.format("%s, %d edges", name, edgeCount);
	}

	@Override
	public final Iterator<Edge> iterator()
	{
		return new EdgeIterator(firstEdge, false);
	}
}
