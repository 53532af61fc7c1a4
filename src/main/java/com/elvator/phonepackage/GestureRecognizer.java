/*
 * Classifies a touch stroke into an integer gesture code, or -1 when no pattern matches. recognize
 * first calls simplifyPoints, which shifts the points so their bounding box starts at (0,0), trims
 * jitter at both ends through findExtremeIndex, and thins the points in between. It then turns
 * each step between kept points into one of eight directions with getDirection, drops directions
 * that do not repeat, and merges runs into Segments. The resulting direction sequence is matched
 * against fixed tables chosen by segment count. The work list and the bounds are static fields
 * reused on every call, and the caller's points are changed in place.
 */
package com.elvator.phonepackage;

import android.graphics.Rect;

import com.elvator.common.Point2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GestureRecognizer {

	/**
	 * actionBarRect is compared with the summed dy of down-going segments to choose between two
	 * codes, while the single straight-down stroke uses the fixed limit 440 instead. The list must
	 * not be empty, since simplifyPoints reads a point at the start index.
	 */
	public static int recognize(List<Point2> gestures, int actionBarRect) {
		List<Point2> simplifyPoints = simplifyPoints(gestures);

		// There is one delta per pair of neighbouring kept points. A single kept point gives empty
		// arrays and no segments, so the result is -1.
		int[] deltaX = new int[simplifyPoints.size() - 1];
		int[] deltaY = new int[simplifyPoints.size() - 1];
		Point2 lastPoint = simplifyPoints.get(0);
		Point2 currentPoint;
		for (int j = 1; j < simplifyPoints.size(); j++) {
			currentPoint = simplifyPoints.get(j);
			deltaX[j - 1] = currentPoint.x - lastPoint.x;
			deltaY[j - 1] = currentPoint.y - lastPoint.y;
			lastPoint = currentPoint;
		}

		// A direction is kept only once it appears in two consecutive non-zero deltas: the first
		// occurrence waits in currentSeg and is flushed on the repeat, while a lone differing step
		// is replaced and lost. Zero deltas are skipped without resetting lastDirection, so A,0,A
		// still counts. Example: directions 7,1,7,7 leave segments 7,7, because the pending 7 and
		// 1 are discarded.
		segments.clear();
		Segment currentSeg = null;
		int lastDirection = -1;
		int currentDirection = -1;
		for (int j = 0; j < deltaX.length; j++) {
			currentDirection = getDirection(deltaX[j], deltaY[j]);
			if (0 == currentDirection) {
				continue;
			} else if (currentDirection == lastDirection) {
				if (null != currentSeg) {
					segments.add(new Segment(currentSeg));
					currentSeg =null;
				}
				segments.add(new Segment(currentDirection, deltaX[j], deltaY[j]));
			} else {
				currentSeg = new Segment(currentDirection, deltaX[j], deltaY[j]);
				lastDirection = currentDirection;
			}
		}

		// Neighbouring segments with the same direction are summed, so no two adjacent entries of
		// newSegments share a direction. Example: 7(dy 30),7(dy 40),1 becomes 7(dy 70),1. Changing
		// lastSegment in place only affects objects created during this call.
		ArrayList<Segment> newSegments = new ArrayList<Segment>();
		if (segments.size() > 0) {
			Segment lastSegment = segments.get(0);
			Segment currentSegment = null;
			for (int j = 1; j < segments.size(); j++) {
				currentSegment = segments.get(j);
				if (lastSegment.direction == currentSegment.direction) {
					lastSegment.dx += currentSegment.dx;
					lastSegment.dy += currentSegment.dy;
				} else {
					newSegments.add(lastSegment);
					lastSegment = currentSegment;
				}
			}
			newSegments.add(lastSegment);
		}

		// This is the single-stroke table. Example: one downward segment with dy 500 returns 16,
		// and one with dy 300 returns 1. Down-right and down-left pick their code by comparing dy
		// with actionBarRect.
		if (newSegments.size() == 1) {
			Segment segment = newSegments.get(0);
			if (segment.direction == 7) {
				if (segment.dy > 440) {
					return 16;
				}
				return 1;
			} else if (segment.direction == 1) {
				return 2;// 右滑
			} else if (segment.direction == 8) {
				if (segment.dy > actionBarRect) {
					// 右下斜
					return 33;
				} else {
					return 4;// 右下斜
				}
			} else if (segment.direction == 6) {
				// 左下斜
				if (segment.dy > actionBarRect) {
					return 32;
				} else {
					return 7;
				}
			} else if (segment.direction == 0) {
				lastYs[lastYIndex] = simplifyPoints.get(0).y;// 读出第一个点
				lastYIndex = 1 - lastYIndex;
				return 22;
			} else if (segment.direction == 5) {
				return 37;
			} else if (segment.direction == 3) {
				return 49;
			}
		} else if (newSegments.size() == 2) {
			// 两画手势
			Segment firstSegment = newSegments.get(0);
			Segment secondSegment = newSegments.get(1);
			// The two-segment table is keyed on the first direction, then the second. Where a down
			// segment takes part, its dy against actionBarRect splits the code; for pairs that
			// start downward, the first segment's dy is the one tested.
			if (firstSegment.direction == 1) {
				if (secondSegment.direction == 7) {
					if (secondSegment.dy > actionBarRect) {
						return 17;
					} else {
						return 3;
					}
				} else if (secondSegment.direction == 6) {
					return 9;
				} else if (secondSegment.direction == 5) {
					return 28;
				}
			} else if (firstSegment.direction == 5) {
				if (secondSegment.direction == 7) {
					if (secondSegment.dy > actionBarRect) {
						return 12;
					} else {
						return 5;
					}
				} else if (secondSegment.direction == 8) {
					return 39;
				} else if (secondSegment.direction == 1) {
					return 54;
				}
			} else if (firstSegment.direction == 7) {
				if (secondSegment.direction == 1) {
					if (firstSegment.dy > actionBarRect) {
						return 15;
					} else {
						return 6;
					}
				} else if (secondSegment.direction == 5) {
					if (firstSegment.dy > actionBarRect) {
						return 46;
					} else {
						return 8;
					}
				} else if (secondSegment.direction == 3) {
					return 11;
				} else if (secondSegment.direction == 2) {
					return 10;
				} else if (secondSegment.direction == 8) {
					return 47;
				} else if (secondSegment.direction == 6) {
					return 40;
				} else if (secondSegment.direction == 4) {
					return 43;
				}
			} else if (firstSegment.direction == 6) {
				if (secondSegment.direction == 7) {
					if (secondSegment.dy > actionBarRect) {
						return 13;
					} else {
						return 29;
					}
				} else if (secondSegment.direction == 8) {
					return 19;
				} else if (secondSegment.direction == 1) {
					return 20;
				} else if (secondSegment.direction == 2) {
					return 34;
				}
			} else if (firstSegment.direction == 8) {
				if (secondSegment.direction == 5) {
					return 18;// 折线
				} else if (secondSegment.direction == 2) {
					return 21;
				} else if (secondSegment.direction == 4) {
					return 35;
				} else if (secondSegment.direction == 7) {
					return 36;
				} else if (secondSegment.direction == 6) {
					return 42;
				}
			} else if (firstSegment.direction == 2) {
				if (secondSegment.direction == 8) {
					return 23;
				} else if (secondSegment.direction == 7) {
					return 48;
				}
			} else if (firstSegment.direction == 3) {
				if (secondSegment.direction == 7) {
					return 24;
				} else if (secondSegment.direction == 8) {
					return 25;
				} else if (secondSegment.direction == 1) {
					return 27;
				}
			}
		} else if (newSegments.size() == 3) {
			Segment firstSegment = newSegments.get(0);
			Segment secondSegment = newSegments.get(1);
			Segment thirdSegment = newSegments.get(2);
			// The tests run in order and the first match wins. This first rule accepts down or
			// down-left, then left or down-left, then down or down-left, so 7,6,7 and 6,5,6 both
			// return 14 before any later rule is tried.
			if ((firstSegment.direction == 7 || firstSegment.direction == 6)
					&& (secondSegment.direction == 5 || secondSegment.direction == 6)
					&& (thirdSegment.direction == 7 || thirdSegment.direction == 6)) {
				return 14;
			} else if (firstSegment.direction == 1 && secondSegment.direction == 7 && thirdSegment.direction == 5) {
				return 30;
			} else if (firstSegment.direction == 6 && secondSegment.direction == 7 && thirdSegment.direction == 8) {
				return 31;
			} else if (firstSegment.direction == 7 && secondSegment.direction == 1 && thirdSegment.direction == 7) {
				return 41;
			} else if (firstSegment.direction == 7 && secondSegment.direction == 1 && thirdSegment.direction == 5) {
				return 44;
			} else if (firstSegment.direction == 7 && secondSegment.direction == 5 && thirdSegment.direction == 1) {
				return 45;
			} else if (firstSegment.direction == 1 && secondSegment.direction == 7 && thirdSegment.direction == 3) {
				return 50;
			} else if (firstSegment.direction == 5 && secondSegment.direction == 7 && thirdSegment.direction == 1) {
				return 51;
			} else if (firstSegment.direction == 5 && secondSegment.direction == 7 && thirdSegment.direction == 3) {
				return 38;
			} else if (firstSegment.direction == 7 &&
					secondSegment.direction == 3 &&
					thirdSegment.direction == 7){
				return 63;
			} else if (firstSegment.direction == 7 &&
					secondSegment.direction == 2 &&
					thirdSegment.direction == 7){
				return 65;
			}
		} else if (newSegments.size() == 4) {
			Segment firstSegment = newSegments.get(0);
			Segment secondSegment = newSegments.get(1);
			Segment thirdSegment = newSegments.get(2);
			Segment fourthSegment = newSegments.get(3);
			// Four- and five-segment strokes in these direction orders return 31, the same code as
			// the three-segment 6,7,8 sweep.
			if (firstSegment.direction == 6 && secondSegment.direction == 7 && thirdSegment.direction == 8 && fourthSegment.direction == 1) {
				return 31;
			} else if (firstSegment.direction == 5 && secondSegment.direction == 6 && thirdSegment.direction == 7 && fourthSegment.direction == 8) {
				return 31;
			}
		} else if (newSegments.size() == 5) {
			Segment firstSegment = newSegments.get(0);
			Segment secondSegment = newSegments.get(1);
			Segment thirdSegment = newSegments.get(2);
			Segment fourthSegment = newSegments.get(3);
			Segment fifthSegment = newSegments.get(4);
			if (firstSegment.direction == 5 && secondSegment.direction == 6 && thirdSegment.direction == 7 && fourthSegment.direction == 8 && fifthSegment.direction == 1) {
				return 31;
			}
		}
		// This is the fallback for strokes of three or more segments that matched nothing above.
		// Directions from {2,3} followed by directions from {7,8} return 23; for example, 3,2,8
		// reaches here and matches.
		int[] lefts = { 2, 3 };
		int[] rights = { 7, 8 };
		ArrayList<Segment> segment = ((ArrayList<Segment>) newSegments);
		if (segment.size() >= 3 && matchesPattern(segment, lefts, rights)) {
			return 23;
		}
		return -1;
	}

	// 方向：1右 2右上 3上 4左上 5左 6左下 7下 8右下，0表示几乎没有移动
	private static int getDirection(int dx, int dy) {
		// Steps under 5 units on both axes count as no movement, and steps under 5 on one axis
		// snap to the other axis. Otherwise the larger component times tan 22.5° decides: if the
		// product still exceeds the smaller component, the step lies within 22.5° of that axis,
		// else it is diagonal. Example: dx 20, dy 6 gives 8.28 > 6, so the result is 1; dx 20, dy
		// 10 gives 8.28 < 10, so the result is 8. Equal components always fall to the diagonal.
		int absDX = Math.abs(dx);
		int absDY = Math.abs(dy);
		if (absDX < 5 && absDY < 5) {
			return 0;
		} else if (absDX < 5) {
			if (dy > 0) {
				return 7;
			} else {
				return 3;
			}
		} else if (absDY < 5) {
			if(dx>0){
				return 1;
			}else{
				return 5;
			}
		}
		if (dx > 0) {
			if (dy > 0) {
				if (absDX > absDY) {
					if (absDX * TAN_22_5 > absDY) {
						return 1;
					} else {
						return 8;
					}
				} else {
					if (absDY * TAN_22_5 > absDX) {
						return 7;
					} else {
						return 8;
					}
				}
			} else {
				if (absDX > absDY) {
					if (absDX * TAN_22_5 > absDY) {
						return 1;
					} else {
						return 2;
					}
				} else {
					if (absDY * TAN_22_5 > absDX) {
						return 3;
					} else {
						return 2;
					}
				}
			}
		} else {
			if (dy > 0) {
				if (absDX > absDY) {
					if (absDX * TAN_22_5 > absDY) {
						return 5;
					} else {
						return 6;
					}
				} else {
					if (absDY * TAN_22_5 > absDX) {
						return 7;
					} else {
						return 6;
					}
				}
			} else {
				if (absDX > absDY) {
					if (absDX * TAN_22_5 > absDY) {
						return 5;
					} else {
						return 4;
					}
				} else {
					if (absDY * TAN_22_5 > absDX) {
						return 3;
					} else {
						return 4;
					}
				}
			}
		}
	}

	private static boolean matchesPattern(ArrayList<Segment> segment, int[] lefts,
			int[] rights) {
		// The match holds only when the first segment is in lefts and a segment in rights is
		// reached. It fails when a lefts direction follows a rights one, or when a segment in
		// neither array comes before any rights match. Example: 2,3,7 matches, 7,2 fails at the
		// first segment, and 2,7,3 fails at the 3.
		boolean matchLeft = false;
		boolean needContinue = false;
		boolean matchRight = false;
		Segment seg = null;
		Iterator<Segment> it = segment.iterator();
		while (it.hasNext()) {
			seg = it.next();
			needContinue = false;
			for (int p = 0; p < lefts.length; p++) {
				if (seg.direction == lefts[p]) {
					if (matchRight) {
						return false;
					}
					matchLeft = true;
					needContinue = true;
					break;
				}
			}
			if (!matchLeft) {
				return false;
			}
			if (!needContinue) {
				for (int p = 0; p < rights.length; p++) {
					if (seg.direction == rights[p]) {
						matchRight = true;
					}
				}
				if (!matchRight)
					return false;
			}
		}
		if (matchLeft && matchRight)
			return true;
		return false;
	}

	private static List<Point2> simplifyPoints(List<Point2> gestures) {
		// originX/originY and maxX/maxY are static fields that are set here to the bounds of the
		// input points, so length is the larger side of the gesture's bounding box.
		Rect bounds = initializeBoundingBox();
		for (int i = 0; i < gestures.size(); i++) {
			expandBounds(bounds, gestures.get(i));
		}
		originX = bounds.left;
		maxX = bounds.right;
		originY = bounds.top;
		maxY = bounds.bottom;
		int length = Math.max(maxX - originX, maxY - originY);
		int id = originX;
		int jd = originY;
		// Every input point is shifted in place so that the box's top-left corner becomes (0,0).
		for (int i = 0; i < gestures.size(); i++) {
			gestures.get(i).x -= id;
			gestures.get(i).y -= jd;
		}
		// 单方向的距离阈值
		int length2 = length / 8;
		// 抽样阈值
		int needSimplifyLength = ceilHalf(Math.max(length2, length2) * 3);
		// 起止两端判定抖动的范围
		int tolerance = length >> 4;
		// Example with a 400-unit box: length2 is 50, needSimplifyLength is ceilHalf(150) = 75 and
		// tolerance is 25, so jitter inside a 25-unit box at either end of the stroke is skipped.
		int startIndex = findExtremeIndex(gestures, true, tolerance, tolerance);
		int endIndex = findExtremeIndex(gestures, false, tolerance, tolerance);
		// The result begins with the start point and is followed by the kept middle points. The
		// end point is appended only when endIndex lies after startIndex.
		List<Point2> jCopies = new ArrayList<Point2>();
		Point2 firstPoint = gestures.get(startIndex);
		jCopies.add(new Point2(firstPoint));
		Point2 lastAddedPoint = new Point2(firstPoint);
		boolean shouldAdd;
		int size = gestures.size();
		int index = startIndex + 1;
		if (size > index) {
			Point2 secondPoint = gestures.get(index);
			// Each pass examines lastAddedPoint, the candidate firstPoint at index-1, and the
			// following point secondPoint at index. The candidate is kept when secondPoint is at
			// least length2 from the last kept point on either axis, or at least
			// needSimplifyLength away summed over both axes. Example with 50 and 75: last kept
			// (0,0) and next (40,40) sum to 80, so the candidate is kept; next (30,30) sums to 60,
			// so the candidate is dropped unless it is a turning point.
			while (index < endIndex) {
				firstPoint.set(secondPoint);
				index++;
				secondPoint = gestures.get(index);
				// A candidate equal to the last kept point adds nothing, so it is skipped.
				if (firstPoint.x == lastAddedPoint.x && firstPoint.y == lastAddedPoint.y) {
					continue;
				}
				int dx = Math.abs(lastAddedPoint.x - secondPoint.x);
				int dy = Math.abs(lastAddedPoint.y - secondPoint.y);
				shouldAdd = !(dy < length2 && dx < length2 && dx + dy < needSimplifyLength);
				//一定不能在极值点(极大值或极小值)处将数据取样，取样的时候必须检查是不是一个极值点
				if (!shouldAdd && ((firstPoint.y > lastAddedPoint.y && firstPoint.y > secondPoint.y)
						|| (firstPoint.y < lastAddedPoint.y && firstPoint.y < secondPoint.y)
						|| (firstPoint.x > lastAddedPoint.x && firstPoint.x > secondPoint.x)
						|| (firstPoint.x < lastAddedPoint.x && firstPoint.x < secondPoint.x))) {
					shouldAdd = true;
				}
				if (!shouldAdd) {
					continue;
				}
				lastAddedPoint.set(firstPoint);
				jCopies.add(new Point2(firstPoint));
			}
			// index equals endIndex after the loop, or when startIndex + 1 == endIndex, so the
			// trimmed end point closes the list.
			if (index == endIndex) {
				jCopies.add(new Point2(secondPoint));
			}
		}
		return jCopies;
	}

	// 从某一侧开始遍历，直到超出框
	private static int findExtremeIndex(List<Point2> points, boolean order, int maxWidth, int maxHeight) {
		// When order is true the walk goes forward from index 0. When it is false the walk goes
		// backward from the last index, and limit stays -1 so the walk stops after index 0.
		int stepFactor, start, limit = -1;
		if (order) {
			limit = points.size();
			start = 0;
			stepFactor = 1;
		} else {
			start = points.size() - 1;
			stepFactor = -1;
		}
		boolean hasDuplicatePos = false;
		int targetValue = 0;
		int count = 0;
		Rect boundingBox = initializeBoundingBox();
		Rect negateBoundingBox = initializeBoundingBox();
		int index;
		// negateBoundingBox keeps the box as it was before the point that broke the limit, so
		// comparing the two shows which side just grew.
		for (index = start; index != limit; index += stepFactor) {
			expandBounds(boundingBox, points.get(index));
			if (boundingBox.right - boundingBox.left > maxWidth
					|| boundingBox.bottom - boundingBox.top > maxHeight) {
				break;
			}
			negateBoundingBox.set(boundingBox);
		}

		// If the whole stroke fits in the box, nothing is trimmed and the first index of that end
		// is returned.
		if (index == limit) {
			return start;
		}
		int end = index + stepFactor;

		// When one point breaks both limits at once, the x axis is used.
		boolean useXAxis = boundingBox.right - boundingBox.left > maxWidth;

		// 框向哪一侧扩展，就取另一侧的边界
		if (useXAxis) {
			if (boundingBox.left < negateBoundingBox.left) {
				targetValue = boundingBox.right;
			} else {
				targetValue = boundingBox.left;
			}
		} else {
			if (boundingBox.top < negateBoundingBox.top) {
				targetValue = boundingBox.bottom;
			} else {
				targetValue = boundingBox.top;
			}
		}

		// The box was built from exactly the walked points, so at least one of them lies on the
		// target edge. Example with tolerance 25, walking forward over x values 100, 96, 103, 90,
		// 70: the width first exceeds 25 at 70, the box grew to the left, the target is 103, and
		// index 2 is returned.
		for (int i = start; i != end; i += stepFactor) {
			int value = useXAxis ? points.get(i).x : points.get(i).y;
			if (value == targetValue) {
				count++;
			}
		}
		if (count > 1) {
			hasDuplicatePos = true;
		}
		// With several points on the edge the first one in walking order is returned, and with a
		// single point that one is returned.
		int result = start;
		for (int i = start; i != end; i += stepFactor) {
			int value = useXAxis ? points.get(i).x : points.get(i).y;
			if (value == targetValue) {
				if (hasDuplicatePos) {
					return i;
				}
				result = i;
			}
		}
		return result;
	}

	/**
	 * Widens the box to include the point. Starting from the inverted box, the first point sets
	 * all four sides.
	 */
	private static void expandBounds(Rect boundingBox, Point2 point) {
		if (point.x < boundingBox.left) {
			boundingBox.left = point.x;
		}
		if (point.x > boundingBox.right) {
			boundingBox.right = point.x;
		}
		if (point.y < boundingBox.top) {
			boundingBox.top = point.y;
		}
		if (point.y > boundingBox.bottom) {
			boundingBox.bottom = point.y;
		}
	}

	/**
	 * The box starts inverted, with left and top at 32767 and right and bottom at -32767, so the
	 * first point with coordinates inside that range replaces every side.
	 */
	private static Rect initializeBoundingBox() {
		return new Rect(INITIAL_VALUE, INITIAL_VALUE, -INITIAL_VALUE,
				-INITIAL_VALUE);
	}

	/**
	 * Halves n and rounds up for non-negative n: 150 gives 75 and 151 gives 76.
	 */
	private static int ceilHalf(int n) {
		int half = n >> 1;
		if ((n & 1) == 0) {
			return half;
		}
		return half + 1;
	}

	/**
	 * Holds a direction code from getDirection plus the summed dx and dy of the deltas it covers.
	 * The copy constructor stores a pending segment as a separate object.
	 */
	private static class Segment {
		private Segment(int direction, int dx, int dy) {
			this.direction = direction;
			this.dx = dx;
			this.dy = dy;
		}

		private Segment(Segment copy) {
			direction = copy.direction;
			dx = copy.dx;
			dy = copy.dy;
		}

		int direction;
		int dx;
		int dy;
	}

	private static int lastYIndex = 0;
	private static int[] lastYs = new int[2];
	/**
	 * This list is cleared and refilled by every recognize call and is shared between calls
	 * because it is static.
	 */
	static ArrayList<Segment> segments = new ArrayList<Segment>();
	private static double TAN_22_5 = 0.414213562;
	/**
	 * These bounds are overwritten in simplifyPoints before they are read, so their initial values
	 * are never used.
	 */
	private static int originX = 1000;
	private static int maxX = 0;
	private static int originY = 1000;
	private static int maxY = 0;
	private static final int INITIAL_VALUE = 0x7FFF;

}
