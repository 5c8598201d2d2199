/*
 * Shows one map marker per walk-sharing partner. The marker's icon is a snapshot of a
 * FriendCardView kept for the same uid. refresh clears everything, then reads the current user's
 * share status. A host shows each friend, and a friend shows the host. Only valid locations are
 * then drawn. pauseMap stashes the map and clears the markers. resumeMap only restores the map, so
 * a later refresh is needed to redraw. Markers and cards are always removed together through
 * removeMatching.
 */
package com.rallavex.pawfit.mvp.ui.holder

import com.rallavex.base.utils.AppLog
import com.rallavex.imap.ILatLng
import com.rallavex.imap.IMap
import com.rallavex.imap.IMarker
import com.rallavex.imap.IMarkerOptions
import com.rallavex.pawfit.ext.getCurrentUserRecord
import com.rallavex.pawfit.mvp.model.jsonbean.ShareLocationStatus
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser

class ShareFriendCardHolder() {

    /**
     * Read once on first use, after which every refresh reads the status from this same record
     * object.
     */
    private val user: UserRecord by lazy {
        getCurrentUserRecord()
    }

    private var map: IMap? = null
    private var previousMap: IMap? = null

    private val markers = HashMap<Long,IMarker>()

    private val cards = HashMap<Long, FriendCardView>()

    fun setMap(map:IMap){
        this.map = map
    }

    /**
     * A null matcher removes every entry. Otherwise only uids the matcher accepts are removed.
     * Markers come off the map and cards are detached.
     */
    fun removeMatching(matcher: ((Long) -> Boolean)? = null){
        markers.iterator().run {
            while (hasNext()){
                val mark = next()
                val key = mark.key
                val marker = mark.value
                if (matcher == null || matcher.invoke(key)){
                    marker.remove()
                    remove()
                }
            }
        }
        cards.iterator().run {
            while (hasNext()){
                val mark = next()
                val key = mark.key
                val card = mark.value
                if (matcher == null || matcher.invoke(key)){
                    card.detach()
                    remove()
                }
            }
        }
    }


    fun detachMap(){
        removeMatching(null)
        this.map = null
    }

    fun pauseMap(){
        previousMap = map
        map = null
        // With map now null, refresh clears all markers and cards, and setFriendCardView draws
        // nothing because withMap skips the callback.
        refresh()
    }

    fun refresh(){
        removeMatching(null)
        // Without a current AppUser, the markers stay cleared and nothing is drawn.
        AppUser.current() ?: return
        val status = this.user.shareLocationStatus.status
        val fd: Map<WalkFriendRecord, ILatLng?> = when(status){
            is ShareLocationStatus.Status.None -> return
            is ShareLocationStatus.Status.Host -> {
                // A friend with no known location falls back to ILatLng.ZERO and still goes
                // through the isValid filter below.
                status.friends.map { it to (status.friendLocations[it]?.location ?: ILatLng.ZERO) }.toMap()
            }
            is ShareLocationStatus.Status.Friend -> {
                mapOf(status.host to status.location.location)
            }
            else -> HashMap()
        }
        // The cast holds because entries with null values are filtered out first.
        @Suppress("UNCHECKED_CAST")
        val friendLocations = fd.filter { it.value != null && it.value!!.isValid() } as Map<WalkFriendRecord, ILatLng>
        setFriendCardView(friendLocations)
    }

    /**
     * This only restores the map and draws nothing, so refresh must follow for the markers to
     * reappear.
     */
    fun resumeMap(){
        map = previousMap
        previousMap = null
    }

    private fun withMap(callback: (IMap)->Unit){
        map?.let(callback)
    }

    private fun setFriendCardView(friendLocations: Map<WalkFriendRecord, ILatLng>){
        withMap { map ->
            val validUid = friendLocations.map { it.key.uid }.toHashSet()
            // Drops the markers and cards of uids that are no longer in the current share.
            removeMatching { uid -> validUid.contains(uid) != true }
            friendLocations.forEach { (friend, location) ->
                val card = cards[friend.uid] ?: FriendCardView(friend).apply {
                    cards[friend.uid] = this
                    callback = {
                        AppLog.debug("FriendCardView setIcon")
                        markers[friend.uid]?.setIcon2(it)
                    }
                    attach()
                }
                // An existing marker is updated in place with a fresh snapshot and position.
                // Otherwise a new marker is added and stored under the friend's uid.
                markers[friend.uid]?.apply {
                    setIcon2(card.snapshot())
                    setPosition(location)
                } ?: run {
                    val op = IMarkerOptions()
                    op.setIconWithScale(card.snapshot())
                    op.setPosition(location)
                    op.setAnchor(0.5f, 0.9047619f)
                    val marker = map.addMarker(op)
                    AppLog.debug("FriendCardView addMarker")
                    markers[friend.uid] = marker
                }
            }
        }
    }
}
