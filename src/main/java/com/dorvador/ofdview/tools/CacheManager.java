/*
 * Keeps rendered page bitmaps in several priority queues ordered by each part's cache order, so
 * the part with the lowest order is evicted first, and recycles bitmaps once a queue passes a
 * share of the heap. Normal tiles move between an active and a passive queue under one shared
 * lock: makeANewSet demotes every active part, upPartIfContained promotes a part that is still
 * wanted, and cachePart frees passive space before inserting. Thumbnails, pen, note, eben and
 * eraser parts each sit in a queue locked on itself. Every eviction recycles both the content and
 * the annotation bitmap and clears the references.
 */
package com.dorvador.ofdview.tools;

import com.dorvador.ofdview.Constants;
import com.dorvador.ofdview.document.models.OFDRectF;
import com.dorvador.ofdview.models.PagePart;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * 缓存模块
 */
public class CacheManager {

    //激活和被动激活队列用户修改共享同步锁
    private final Object passiveActiveLock = new Object();

    /**
     * Shared by all seven queues, so each poll() returns the part with the smallest cache order.
     */
    private final PagePartComparator comparator = new PagePartComparator();

    /**
     * Divides cacheSize to give the byte budget for passive plus active tiles; at the default 4
     * and a 512 MiB heap the budget is 178956970 / 4 ≈ 44.7 million bytes.
     */
    private float passiveCacheRadio = 4.0f;//被动缓存与主动缓存的比例

    /**
     * Stays 0 until setCachePages is called; at 0 the count test in cacheThumbnail (size > -1)
     * always holds, so only the byte limit applies.
     */
    private int cachePages;//缩略图最大缓存页

    /**
     * Stays 0 until setEraserPages is called; at 0 eraser eviction is limited by bytes alone, as
     * with cachePages.
     */
    private int eraserPages;//擦除缓存最大缓存页

    /**
     * Heap limit in bytes as reported by the runtime, narrowed to int.
     */
    int maxMemory = (int) Runtime.getRuntime().maxMemory();//获取系统最大内存
    /**
     * Base budget that every queue limit is a fraction of; for example a 536870912-byte heap gives
     * 178956970.
     */
    int cacheSize = maxMemory / 3;//获取最大缓存

    //主动缓存队列
    private final PriorityQueue<PagePart> activeCache = new PriorityQueue<>(Constants.Cache.CACHE_SIZE, comparator);
    //被动缓存队列
    private final PriorityQueue<PagePart> passiveCache = new PriorityQueue<>(Constants.Cache.CACHE_SIZE, comparator);

    /**
     * Unlike the two tile queues, this queue and the four below are each locked on the queue
     * object itself, not on passiveActiveLock.
     */
    private final PriorityQueue<PagePart> thumbnails = new PriorityQueue<>(Constants.Cache.CACHE_SIZE, comparator);
    private final PriorityQueue<PagePart> penCaches = new PriorityQueue<>(Constants.Cache.CACHE_SIZE, comparator);
    private final PriorityQueue<PagePart> noteCaches = new PriorityQueue<>(Constants.Cache.CACHE_SIZE, comparator);
    private final PriorityQueue<PagePart> ebenCaches = new PriorityQueue<>(Constants.Cache.CACHE_SIZE, comparator);
    private final PriorityQueue<PagePart> eraserCaches = new PriorityQueue<>(Constants.Cache.CACHE_SIZE, comparator);

    /**
     * 缓存PagePart
     *
     * @param pagePart
     */
    public void cachePart(PagePart pagePart) {
        // makeAFreeSpace and recycleactiveCacheCache take their own locks too; the locks are
        // reentrant, so taking them while this lock is held does not block.
        synchronized (passiveActiveLock) {
            // Keep the active and passive cache below the limit, throwing away old pages
            //主动和被动缓存不断保持在限制以下，抛弃旧的页面
            makeAFreeSpace();

            // Matches by PagePart.equals, so a part that equals the new one is replaced, not
            // duplicated.
            PagePart recyclePart = find(activeCache, pagePart);
            // 主动缓存中已有相同的部分时，先释放旧的版本
            if (recyclePart != null) {
                // Recycles the old part's bitmaps and removes it from activeCache before the new
                // part is offered.
                recycleactiveCacheCache(recyclePart);
            }

            // Always add the page to the activeCache cache
            //始终将页面添加到主动缓存中
            activeCache.offer(pagePart);
        }
    }

    /**
     * 设置被动缓存与主动缓存比例
     *
     * @param passiveCacheRadio
     */
    public void setPassiveCacheRadio(float passiveCacheRadio) {
        // Not guarded by the lock; the new value takes effect at the next makeAFreeSpace check.
        this.passiveCacheRadio = passiveCacheRadio;
    }

    /**
     * 所有的转换的页面都放入被动缓存索引队列中
     */
    public void makeANewSet() {
        // Add active pages to the cache
        //添加主动页面到缓存中
        synchronized (passiveActiveLock) {
            // 将激活队列全部添加到passiveCache中
            passiveCache.addAll(activeCache);
            // Clear the list of active pages
            // 清除所有激活的缓存索引，以passiveCache索引队列为准
            activeCache.clear();
        }
    }

    /**
     * 保持主动和被动缓存中的缓存，小于最大缓存大小，从最旧的页面回收
     */
    private void makeAFreeSpace() {
        // Only passive parts are evicted; active parts are never evicted here, so the loop ends
        // once passiveCache is empty even if activeCache alone is over the budget.
        synchronized (passiveActiveLock) {
            // Make sure the passiveCache cache stays within our limit.
            //passiveCache 大小+ activeCache大小 > 缓存大小/被动缓存与主动缓存比例 时，删除最久未使用的缓存
            while (!passiveCache.isEmpty() &&
                    getCacheSize(passiveCache) + getCacheSize(activeCache) > cacheSize / passiveCacheRadio) {
                // poll returns the lowest cache order, the part that was promoted or cached
                // longest ago.
                PagePart recyclePart = passiveCache.poll();
                // Recycles both bitmaps and nulls the fields so the part keeps no reference to a
                // recycled bitmap.
                Utils.recycleBitmap(recyclePart.getContentBitmap());
                recyclePart.setContentBitmap(null);
                Utils.recycleBitmap(recyclePart.getAnnotBitmap());
                recyclePart.setAnnotBitmap(null);
            }
        }
    }

    /**
     * 获取缓冲数据大小
     */
    private int getCacheSize(PriorityQueue<PagePart> cacheHandles) {
        // Sums getAllocationByteCount of both bitmaps of every part, so each call walks the whole
        // queue; the eviction loops call it on every pass.
        int total = 0;
        for (PagePart cacheHandle : cacheHandles) {
            if (cacheHandle.getContentBitmap() != null) {
                // Counts allocated bytes, which can be more than the bytes the current pixels need
                // when a bitmap is reused.
                total += cacheHandle.getContentBitmap().getAllocationByteCount();
            }
            if (cacheHandle.getAnnotBitmap() != null) {
                total += cacheHandle.getAnnotBitmap().getAllocationByteCount();
            }
        }
        return total;
    }

    /**
     * 缓存缩略图
     *
     * @param pagePart
     */
    public void cacheThumbnail(PagePart pagePart) {
        // Eviction runs before the new thumbnail is added, so the queue can end above the limit by
        // the size of that one thumbnail.
        synchronized (thumbnails) {
            // Always start to collect old thumbnails when cached thumbnails reach 3/8 the cache size
            //当缓存的缩略图达到缓存大小的3/8时，总是开始收集旧的缩略图
            while (!thumbnails.isEmpty()
                    && getCacheSize(thumbnails) > cacheSize * 3 / 8
                    && thumbnails.size() > cachePages - 1) {
                PagePart recyclePart = thumbnails.poll();
                Utils.recycleBitmap(recyclePart.getContentBitmap());
                recyclePart.setContentBitmap(null);
                Utils.recycleBitmap(recyclePart.getAnnotBitmap());
                recyclePart.setAnnotBitmap(null);
            }
            // Does not check for an existing thumbnail of the same page, so repeated calls can
            // hold several; containsThumbnail and getThumbnails(page) each return only one of
            // them.
            thumbnails.offer(pagePart);
        }
    }

    /**
     * Holds pen-stroke renders, both full-page and thumbnail parts. At most one part per page and
     * thumbnail flag is kept, and the new part is always added. Only thumbnail parts are evicted
     * for space.
     */
    public void cachePenCache(PagePart pagePart) {
        synchronized (penCaches) {
            // 笔迹缓存超过cacheSize的1/4时回收缩略图，没有缩略图可回收则停止
            while (!penCaches.isEmpty() && getCacheSize(penCaches) > cacheSize * 2 / 8) {
                PagePart penThumbnail = null;
                // Takes the first thumbnail the queue's iterator yields; PriorityQueue iteration
                // is in heap order, not sorted order, so it may not be the oldest thumbnail.
                for (PagePart part : penCaches) {
                    if (part.isThumbnail()) {
                        penThumbnail = part;
                        break;
                    }
                }
                if (penThumbnail != null) {
                    Utils.recycleBitmap(penThumbnail.getContentBitmap());
                    penThumbnail.setContentBitmap(null);
                    Utils.recycleBitmap(penThumbnail.getAnnotBitmap());
                    penThumbnail.setAnnotBitmap(null);

                    penCaches.remove(penThumbnail);
                } else {
                    // Non-thumbnail pen parts are never evicted by size, so without this break the
                    // loop would never end once only they remain.
                    break;
                }
            }

            // 判断是否已存在，存在则回收
            PagePart recyclePart = null;
            for (PagePart part : penCaches) {
                // Keeps the last match; the same page may hold one full part and one thumbnail
                // part at once because the thumbnail flag is part of the key.
                if (part.getPage() == pagePart.getPage() && part.isThumbnail() == pagePart.isThumbnail()) {
                    recyclePart = part;
                }
            }

            if (recyclePart != null) {
                // The old entry's bitmaps are recycled, so the incoming part must hold bitmaps of
                // its own and not share them with the entry it replaces.
                Utils.recycleBitmap(recyclePart.getContentBitmap());
                recyclePart.setContentBitmap(null);
                Utils.recycleBitmap(recyclePart.getAnnotBitmap());
                recyclePart.setAnnotBitmap(null);

                penCaches.remove(recyclePart);
            }

            // Inserted at the position given by its current cache order, which the caller sets
            // before this call.
            penCaches.offer(pagePart);
        }
    }

    /**
     * Same rules as cachePenCache applied to noteCaches: thumbnails are evicted while bytes exceed
     * a quarter of the budget, any entry with the same page and thumbnail flag is recycled and
     * replaced, and the new part is always added.
     */
    public void cacheNoteCache(PagePart pagePart) {
        synchronized (noteCaches) {
            // 缓存超过cacheSize的1/4时回收缩略图，没有缩略图可回收则停止
            while (!noteCaches.isEmpty() && getCacheSize(noteCaches) > cacheSize * 2 / 8) {
                // Despite its name this holds the first note thumbnail found in iterator order,
                // not a pen part.
                PagePart penThumbnail = null;
                for (PagePart part : noteCaches) {
                    if (part.isThumbnail()) {
                        penThumbnail = part;
                        break;
                    }
                }
                if (penThumbnail != null) {
                    Utils.recycleBitmap(penThumbnail.getContentBitmap());
                    penThumbnail.setContentBitmap(null);
                    Utils.recycleBitmap(penThumbnail.getAnnotBitmap());
                    penThumbnail.setAnnotBitmap(null);

                    noteCaches.remove(penThumbnail);
                } else {
                    // Stops when no note thumbnail is left, because full-page note parts are never
                    // evicted here.
                    break;
                }
            }

            // 判断是否已存在，存在则回收
            PagePart recyclePart = null;
            for (PagePart part : noteCaches) {
                if (part.getPage() == pagePart.getPage() && part.isThumbnail() == pagePart.isThumbnail()) {
                    recyclePart = part;
                }
            }

            if (recyclePart != null) {
                Utils.recycleBitmap(recyclePart.getContentBitmap());
                recyclePart.setContentBitmap(null);
                Utils.recycleBitmap(recyclePart.getAnnotBitmap());
                recyclePart.setAnnotBitmap(null);

                noteCaches.remove(recyclePart);
            }

            noteCaches.offer(pagePart);
        }
    }

    /**
     * 缓存元件栅格化一页高的缓存
     */
    public void cacheEbenCache(PagePart pagePart) {
        // Evicts by cache order only while bytes exceed an eighth of the budget (22369621 for a
        // 536870912-byte heap) and more than two parts remain, so at least two parts always
        // survive.
        synchronized (ebenCaches) {
            // 缓存超过cacheSize的1/8且多于2个时回收最旧的缓存
            while (!ebenCaches.isEmpty()
                    && getCacheSize(ebenCaches) > cacheSize * 1 / 8
                    && ebenCaches.size() > 2) {
                PagePart recyclePart = ebenCaches.poll();
                Utils.recycleBitmap(recyclePart.getContentBitmap());
                recyclePart.setContentBitmap(null);
                Utils.recycleBitmap(recyclePart.getAnnotBitmap());
                recyclePart.setAnnotBitmap(null);
            }

            // 判断是否已存在，存在则移除
            PagePart recyclePart = null;
            for (PagePart part : ebenCaches) {
                // Matches on page only, so one page holds at most one eben part after the offer
                // below.
                if (part.getPage() == pagePart.getPage()) {
                    recyclePart = part;
                }
            }

            if (recyclePart != null) {
                // The replaced part is removed but its bitmaps are not recycled here, unlike the
                // pen and note caches; they are released only if the part's bitmaps are recycled
                // elsewhere.
                ebenCaches.remove(recyclePart);
            }

            ebenCaches.offer(pagePart);
        }
    }

    /**
     * 缓存擦除模式下的页面
     */
    public void cacheEraserCache(PagePart pagePart) {
        // Same scheme as cacheEbenCache, but the count floor is eraserPages - 1: with eraserPages
        // 3, eviction runs only while more than 2 parts are held and their bytes exceed an eighth
        // of cacheSize.
        synchronized (eraserCaches) {
            // 缓存超过cacheSize的1/8且多于eraserPages-1个时回收最旧的缓存
            while (!eraserCaches.isEmpty()
                    && getCacheSize(eraserCaches) > cacheSize * 1 / 8
                    && eraserCaches.size() > eraserPages - 1) {
                PagePart recyclePart = eraserCaches.poll();
                Utils.recycleBitmap(recyclePart.getContentBitmap());
                recyclePart.setContentBitmap(null);
                Utils.recycleBitmap(recyclePart.getAnnotBitmap());
                recyclePart.setAnnotBitmap(null);
            }

            // 判断是否已存在，存在则移除
            PagePart recyclePart = null;
            for (PagePart part : eraserCaches) {
                if (part.getPage() == pagePart.getPage()) {
                    recyclePart = part;
                }
            }

            if (recyclePart != null) {
                // Removes without recycling, so the old part's bitmaps stay alive unless they are
                // freed elsewhere.
                eraserCaches.remove(recyclePart);
            }

            eraserCaches.offer(pagePart);
        }
    }

    /**
     * 获取缓存
     *
     * @param page
     * @param pageSliceBounds
     * @param thumbnail
     * @param cacheOrder      缓存索引
     */
    public boolean getPartIfContained(int page, OFDRectF pageSliceBounds, boolean thumbnail, long cacheOrder) {
        // Thumbnail lookups go to the thumbnails queue, all others to the active/passive pair; in
        // both cases a hit also refreshes the part's cache order.
        if (thumbnail) {
            return containsThumbnail(page, pageSliceBounds, cacheOrder);
        } else {
            return upPartIfContained(page, pageSliceBounds, cacheOrder);
        }
    }

    // This method looks through the passive and active caches; if a cached entry is found, it is
    // moved to the back of the active cache with the new cache order.
    //此方法查找被动和主动缓存，如果找到缓存，则将其以新的缓存索引移动到主动缓存中。
    public boolean upPartIfContained(int page, OFDRectF pageSliceBounds, long cacheOrder) {
        // Probe with no bitmaps and thumbnail false; a match depends on PagePart.equals comparing
        // page, bounds and whatever else it uses.
        PagePart search = new PagePart(page, null, null, pageSliceBounds, false, 0, 0);
        PagePart recyclePart;

        synchronized (passiveActiveLock) {
            // Passive is searched first: a hit there is promoted, so it is no longer a candidate
            // for makeAFreeSpace.
            recyclePart = find(passiveCache, search);

            if (recyclePart != null) {
                // The part must leave the heap before its order changes, because a PriorityQueue
                // does not reposition an element whose key changes in place; removing and offering
                // again restores heap order.
                passiveCache.remove(recyclePart);
                recyclePart.setCacheOrder(cacheOrder);
                // Move cache version to active cache
                //将缓存版本移动到活动缓存
                activeCache.offer(recyclePart);
                // The part is promoted even when it is marked discarded, but the caller gets
                // false, which tells it to render again; the fresh part is then added through
                // cachePart, which replaces this one.
                return recyclePart.isDiscard() ? false : true;
            }

            recyclePart = find(activeCache, search);

            if (recyclePart != null) {
                // An active hit is re-queued with the new order so that later polls see it as the
                // most recent.
                activeCache.remove(recyclePart);
                recyclePart.setCacheOrder(cacheOrder);
                // Move cache version to the back of the active cache
                activeCache.offer(recyclePart);// 再次将它添加到cache中，这样就相当于，将它从cache中删除，并作为最近添加到cache中的缓存
                return recyclePart.isDiscard() ? false : true;
            }
        }
        return false;
    }

    /**
     * Matches on page only; pageSliceBounds goes into the probe but is not compared, and the last
     * match in iterator order wins.
     */
    public boolean containsThumbnail(int page, OFDRectF pageSliceBounds, long cacheOrder) {
        PagePart search = new PagePart(page, null, null, pageSliceBounds, true, 0, 0);
        PagePart recyclePart;
        synchronized (thumbnails) {
            recyclePart = null;
            for (PagePart part : thumbnails) {
                if (part.getPage() == search.getPage()) {
                    recyclePart = part;
                }
            }

            if (recyclePart != null) {
                // Removed and offered again for the same heap-order reason as in
                // upPartIfContained.
                thumbnails.remove(recyclePart);
                recyclePart.setCacheOrder(cacheOrder);// Move cache version to the back of the thumbnails cache
                thumbnails.offer(recyclePart);
                return true;
            }
        }
        return false;
    }

    /**
     * Eraser lookup by page only, refreshing the hit's cache order; the bounds argument plays no
     * part in the match.
     */
    public boolean containsEraserCache(int page, OFDRectF pageSliceBounds, long cacheOrder) {
        PagePart search = new PagePart(page, null, null, pageSliceBounds, true, 0, 0);
        PagePart recyclePart;
        synchronized (eraserCaches) {
            recyclePart = null;
            for (PagePart part : eraserCaches) {
                if (part.getPage() == search.getPage()) {
                    recyclePart = part;
                }
            }

            if (recyclePart != null) {
                eraserCaches.remove(recyclePart);
                recyclePart.setCacheOrder(cacheOrder);// Move cache version to the back of the eraserCaches cache
                eraserCaches.offer(recyclePart);
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan using equals, returning the first match in heap iteration order or null; callers
     * must hold the lock of the queue passed in.
     */
    private static PagePart find(PriorityQueue<PagePart> list, PagePart search) {
        for (PagePart decodedPageInfo : list) {
            if (decodedPageInfo.equals(search)) {
                return decodedPageInfo;
            }
        }
        return null;
    }

    /**
     * Returns a new list of passive then active parts; the list is a snapshot but the PagePart
     * objects are the live cached ones, whose bitmaps later eviction may recycle and null.
     */
    public List<PagePart> getPageParts() {
        synchronized (passiveActiveLock) {
            List<PagePart> list = new ArrayList<>(passiveCache);
            list.addAll(activeCache);
            return list;
        }
    }

    public List<PagePart> getActiveCachePageParts() {
        synchronized (passiveActiveLock) {
            return new ArrayList<>(activeCache);
        }
    }

    //获取某个页面的缓存
    public List<PagePart> getPageParts(int page) {
        // Copies both queues under the lock, then filters by page; every tile of that page is
        // returned, active or passive.
        synchronized (passiveActiveLock) {
            List<PagePart> list = new ArrayList<>();
            List<PagePart> allCaches = new ArrayList<>(passiveCache);
            allCaches.addAll(activeCache);
            for (int i = 0; i < allCaches.size(); i++) {
                if (allCaches.get(i).getPage() == page) {
                    list.add(allCaches.get(i));
                }
            }
            return list;
        }
    }

    /**
     * Snapshot list of the live thumbnail parts, in heap iteration order.
     */
    public List<PagePart> getThumbnails() {
        synchronized (thumbnails) {
            return new ArrayList<>(thumbnails);
        }
    }

    public List<PagePart> getThumbnails(int page) {
        synchronized (thumbnails) {
            List<PagePart> list = new ArrayList<>();
            List<PagePart> allCaches = new ArrayList<>(thumbnails);
            for (int i = 0; i < allCaches.size(); i++) {
                if (allCaches.get(i).getPage() == page) {
                    list.add(allCaches.get(i));
                    // Stops at the first thumbnail for the page, so at most one element is
                    // returned even if cacheThumbnail stored several.
                    break;
                }
            }
            return list;
        }
    }

    public List<PagePart> getPenCaches() {
        synchronized (penCaches) {
            return new ArrayList<>(penCaches);
        }
    }

    public List<PagePart> getNoteCaches() {
        synchronized (noteCaches) {
            return new ArrayList<>(noteCaches);
        }
    }

    public List<PagePart> getEbenCaches() {
        synchronized (ebenCaches) {
            return new ArrayList<>(ebenCaches);
        }
    }

    //返回页面笔迹渲染缓存
    public PagePart getPenPartCache(int page) {
        // Copies the queue while holding its lock and returns the first non-thumbnail part for the
        // page, or null when there is none.
        synchronized (penCaches) {
            List<PagePart> list = new ArrayList<>(penCaches);
            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i).getPage() == page) && !list.get(i).isThumbnail()) {
                    return list.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Note counterpart of getPenPartCache: the full-page part for the page, skipping thumbnails.
     */
    public PagePart getNotePartCache(int page) {
        synchronized (noteCaches) {
            List<PagePart> list = new ArrayList<>(noteCaches);
            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i).getPage() == page) && !list.get(i).isThumbnail()) {
                    return list.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Returns the pen thumbnail for the page; it can be evicted by cachePenCache whenever the pen
     * queue passes its byte limit.
     */
    public PagePart getPenThumbnailCache(int page) {
        synchronized (penCaches) {
            List<PagePart> list = new ArrayList<>(penCaches);
            for (int i = 0; i < list.size(); i++) {
                if ((list.get(i).getPage() == page) && list.get(i).isThumbnail()) {
                    return list.get(i);
                }
            }
        }

        return null;
    }

    public List<PagePart> getEraserCaches() {
        synchronized (eraserCaches) {
            return new ArrayList<>(eraserCaches);
        }
    }

    /**
     * Since cacheEraserCache keeps one part per page, the first match is the only one.
     */
    public PagePart getEraserCaches(int page) {
        synchronized (eraserCaches) {
            List<PagePart> list = new ArrayList<>(eraserCaches);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getPage() == page) {
                    return list.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Empties every queue in turn, each under its own lock, so the release is not atomic across
     * queues: another thread may add to a queue that was already cleared.
     */
    public void recycle() {
        synchronized (passiveActiveLock) {
            for (PagePart pagePart : passiveCache) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
            }
            passiveCache.clear();

            for (PagePart pagePart : activeCache) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
            }
            activeCache.clear();
        }

        synchronized (thumbnails) {
            for (PagePart pagePart : thumbnails) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
            }
            thumbnails.clear();
        }

        synchronized (penCaches) {
            for (PagePart pagePart : penCaches) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
            }
            penCaches.clear();
        }

        synchronized (noteCaches) {
            for (PagePart pagePart : noteCaches) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
            }
            noteCaches.clear();
        }

        synchronized (ebenCaches) {
            for (PagePart pagePart : ebenCaches) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
            }
            ebenCaches.clear();
        }

        synchronized (eraserCaches) {
            for (PagePart pagePart : eraserCaches) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
            }
            eraserCaches.clear();
        }
    }

    /**
     * Releases only the tile queues; thumbnails and the pen, note, eben and eraser caches are left
     * as they are.
     */
    public void recycleActivePassiveCache() {
        synchronized (passiveActiveLock) {
            for (PagePart pagePart : passiveCache) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
            }
            passiveCache.clear();

            for (PagePart pagePart : activeCache) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
            }
            activeCache.clear();
        }
    }

    /**
     * Releases only passive tiles, leaving active tiles in place.
     */
    public void recyclePassiveCache() {
        synchronized (passiveActiveLock) {
            for (PagePart pagePart : passiveCache) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
            }
            passiveCache.clear();
        }
    }

    //标记所有主动缓存队列的页面废弃
    public void markActiveCache() {
        // Sets only the discard flag; parts keep their bitmaps and place, and the next
        // upPartIfContained hit on them returns false.
        synchronized (passiveActiveLock) {
            for (PagePart pagePart : activeCache) {
                pagePart.setDiscard(true);
            }
        }
    }

    public void recycleThumbnailsPagesCache(List<Integer> visiblePages) {
        synchronized (thumbnails) {
            // Collects first and removes afterwards, because removing from a PriorityQueue while
            // iterating it with for-each throws ConcurrentModificationException.
            List<PagePart> removeParts = new ArrayList<>();
            for (PagePart part : thumbnails) {
                // getPage is autoboxed to Integer, so contains compares by value; a null
                // visiblePages throws here, unlike recyclePenCacheThanPages.
                if (!visiblePages.contains(part.getPage())) {
                    removeParts.add(part);
                }
            }
            for (PagePart pagePart : removeParts) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
                thumbnails.remove(pagePart);
            }
        }
    }

    /**
     * Removes at most one part equal to the given one, recycling its bitmaps; cachePart calls it
     * with passiveActiveLock already held.
     */
    public void recycleactiveCacheCache(PagePart pagePart) {
        synchronized (activeCache) {
            List<PagePart> removeParts = new ArrayList<>();
            for (PagePart part : activeCache) {
                if (part.equals(pagePart)) {
                    removeParts.add(part);
                    break;
                }
            }
            for (PagePart part : removeParts) {
                Utils.recycleBitmap(part.getContentBitmap());
                part.setContentBitmap(null);
                Utils.recycleBitmap(part.getAnnotBitmap());
                part.setAnnotBitmap(null);
                activeCache.remove(part);
            }
        }
    }

    /**
     * Drops every pen part of the page, full-page and thumbnail alike.
     */
    public void recyclePenCache(int page) {
        synchronized (penCaches) {
            List<PagePart> removeParts = new ArrayList<>();
            for (PagePart part : penCaches) {
                if (part.getPage() == page) {
                    removeParts.add(part);
                }
            }
            for (PagePart pagePart : removeParts) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
                penCaches.remove(pagePart);
            }
        }
    }

    /**
     * Drops every note part of the page, full-page and thumbnail alike.
     */
    public void recycleNoteCache(int page) {
        synchronized (noteCaches) {
            List<PagePart> removeParts = new ArrayList<>();
            for (PagePart part : noteCaches) {
                if (part.getPage() == page) {
                    removeParts.add(part);
                }
            }
            for (PagePart pagePart : removeParts) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
                noteCaches.remove(pagePart);
            }
        }
    }

    public void recyclePenCacheThanPages(List<Integer> visiblePages) {
        synchronized (penCaches) {
            // A null list means no page is kept: every pen part, thumbnails included, is recycled
            // and the queue cleared.
            if (visiblePages == null) {
                for (PagePart pagePart : penCaches) {
                    Utils.recycleBitmap(pagePart.getContentBitmap());
                    pagePart.setContentBitmap(null);
                    Utils.recycleBitmap(pagePart.getAnnotBitmap());
                    pagePart.setAnnotBitmap(null);
                }
                penCaches.clear();
            } else {
                // Iterates over a copy so penCaches.remove inside the loop is allowed; thumbnails
                // of pages that are not visible are kept.
                List<PagePart> allCaches = new ArrayList<>(penCaches);
                for (PagePart part : allCaches) {
                    if (!visiblePages.contains(part.getPage()) && !part.isThumbnail()) {
                        Utils.recycleBitmap(part.getContentBitmap());
                        part.setContentBitmap(null);
                        Utils.recycleBitmap(part.getAnnotBitmap());
                        part.setAnnotBitmap(null);
                        penCaches.remove(part);
                    }
                }
            }
        }
    }

    public void recycleNoteCacheThanPages(List<Integer> visiblePages) {
        synchronized (noteCaches) {
            // A null list clears all note parts, thumbnails included.
            if (visiblePages == null) {
                for (PagePart pagePart : noteCaches) {
                    Utils.recycleBitmap(pagePart.getContentBitmap());
                    pagePart.setContentBitmap(null);
                    Utils.recycleBitmap(pagePart.getAnnotBitmap());
                    pagePart.setAnnotBitmap(null);
                }
                noteCaches.clear();
            } else {
                List<PagePart> allCaches = new ArrayList<>(noteCaches);
                for (PagePart part : allCaches) {
                    // Keeps note parts for visible pages and all note thumbnails.
                    if (!visiblePages.contains(part.getPage()) && !part.isThumbnail()) {
                        Utils.recycleBitmap(part.getContentBitmap());
                        part.setContentBitmap(null);
                        Utils.recycleBitmap(part.getAnnotBitmap());
                        part.setAnnotBitmap(null);
                        noteCaches.remove(part);
                    }
                }
            }
        }
    }

    public void recycleEbenCache() {
        synchronized (ebenCaches) {
            // 先复制数组再移除，防止删除时List已改变
            List<PagePart> allCaches = new ArrayList<>(ebenCaches);
            for (PagePart part : allCaches) {
                Utils.recycleBitmap(part.getContentBitmap());
                part.setContentBitmap(null);
                Utils.recycleBitmap(part.getAnnotBitmap());
                part.setAnnotBitmap(null);
                ebenCaches.remove(part);
            }
        }
    }

    /**
     * Removes the eraser part or parts for one page and recycles their bitmaps.
     */
    public void recycleEraserCache(int page) {
        synchronized (eraserCaches) {
            List<PagePart> removeParts = new ArrayList<>();
            for (PagePart part : eraserCaches) {
                if (part.getPage() == page) {
                    removeParts.add(part);
                }
            }
            for (PagePart pagePart : removeParts) {
                Utils.recycleBitmap(pagePart.getContentBitmap());
                pagePart.setContentBitmap(null);
                Utils.recycleBitmap(pagePart.getAnnotBitmap());
                pagePart.setAnnotBitmap(null);
                eraserCaches.remove(pagePart);
            }
        }
    }

    public void recycleEraserCache() {
        synchronized (eraserCaches) {
            // 先复制数组再移除，防止删除时List已改变
            List<PagePart> allCaches = new ArrayList<>(eraserCaches);
            for (PagePart part : allCaches) {
                Utils.recycleBitmap(part.getContentBitmap());
                part.setContentBitmap(null);
                Utils.recycleBitmap(part.getAnnotBitmap());
                part.setAnnotBitmap(null);
                eraserCaches.remove(part);
            }
        }
    }

    /**
     * Drops references without recycling any bitmap and without taking any lock, so it is meant
     * for when nothing else touches the queues.
     */
    protected void clear() {
        passiveCache.clear();
        activeCache.clear();
        thumbnails.clear();

        penCaches.clear();
        noteCaches.clear();
        ebenCaches.clear();
        eraserCaches.clear();
    }

    /**
     * Sets the thumbnail count floor used by cacheThumbnail; eviction keeps at least cachePages -
     * 1 thumbnails before adding a new one.
     */
    public void setCachePages(int cachePages) {
        this.cachePages = cachePages;
    }

    /**
     * Sets the count floor used by cacheEraserCache in the same way.
     */
    public void setEraserPages(int eraserPages) {
        this.eraserPages = eraserPages;
    }

    /**
     * Orders parts by cache order ascending, so each queue's head is the part with the smallest
     * order and is the first to be polled.
     */
    class PagePartComparator implements Comparator<PagePart> {
        @Override
        public int compare(PagePart part1, PagePart part2) {
            // Compares the longs directly rather than subtracting, since a long difference
            // narrowed to int can overflow and flip the sign; for example orders 5 and 9 give -1.
            if (part1.getCacheOrder() == part2.getCacheOrder()) {
                return 0;
            }
            return part1.getCacheOrder() > part2.getCacheOrder() ? 1 : -1;
        }
    }


}
