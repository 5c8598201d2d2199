package com.rallavex.pawfit.mvp.model.source.walk

import com.google.gson.reflect.TypeToken
import com.rallavex.imap.DeviceLocation
import com.rallavex.imap.ILatLng
import com.rallavex.pawfit.common.base.Const
import com.rallavex.pawfit.common.util.DigestUtils
import com.rallavex.pawfit.mvp.model.jsonbean.LocationData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkCoorData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkReportPet
import com.rallavex.pawfit.mvp.model.jsonbean.WalkSelectedPet
import com.rallavex.pawfit.mvp.model.jsonbean.WalkShareData
import com.rallavex.pawfit.mvp.model.room.dao.WalkDao
import com.rallavex.pawfit.mvp.model.room.record.UserWalkSelectedPetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkReportUnknowPet
import com.rallavex.pawfit.common.util.GsonsHolder
import com.rallavex.pawfit.common.util.ZlibTools
import com.rallavex.pawfit.ext.getOrThrow
import com.rallavex.pawfit.ext.isJson
import com.rallavex.pawfit.mvp.model.convert.PawfitWalkDataToRecordConverter
import com.rallavex.pawfit.mvp.model.convert.WalkPetFriendDataToRecordConverter
import com.rallavex.pawfit.mvp.model.jsonbean.FriendRequestMessage
import com.rallavex.pawfit.mvp.model.jsonbean.JsonResponse
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkData
import com.rallavex.pawfit.mvp.model.jsonbean.PawfitWalkMarkerType
import com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendRegisterData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkMarkerRecord
import com.rallavex.pawfit.mvp.model.jsonbean.WalkPetRegisterData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkShareResponse
import com.rallavex.pawfit.mvp.model.protocol.api.PawfitWalkApi
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.room.record.PetRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendPetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * PawfitWalk's friends, their pets, walks and shares. Each call goes to the server; the results
 * are kept on the user (familyFriends, otherFriends, pawfitWalkStatus.history), where the screens
 * read them.
 */
class PawfitWalkDataRepository(
    private val walkApi: PawfitWalkApi,
    private val walkDao: WalkDao
) {

    private val walkConverter = PawfitWalkDataToRecordConverter()

    /** Walks whose live share is known to have ended, for the session. */
    private val stoppedLiveWalks = HashSet<Long>()

    /** The pets of each walk shared live with the user, as queryLiveShare loaded them. */
    private val liveSharePets = HashMap<Long, List<IWalkPet>>()

    /** Per shared pet, the time of the last path coordinate loaded. */
    private val liveShareCoorTimes = HashMap<IWalkPet, Long>()

    /**
     * A missing body counts as a failed request.
     */
    private fun <T> JsonResponse<T>?.dataOrThrow(): T {
        return (this ?: JsonResponse.createErrorResp<T>(null)).getOrThrow()
    }

    /**
     * Loads the friends and splits them into family and other friends, which are stored on the
     * user in that order.
     */
    suspend fun listFriends(user: UserRecord): Pair<List<WalkFriendRecord>, List<WalkFriendRecord>> {
        val datas = walkApi.listFriend("1", "1", user.uid, user.sid).dataOrThrow()
        val friends = WalkPetFriendDataToRecordConverter(user).convertFriends(datas)
        val (family, others) = friends.partition { it.family }
        withContext(Dispatchers.Main) {
            user.familyFriends = family
            user.otherFriends = others
            user.callChangeWalkFriends()
        }
        return family to others
    }

    suspend fun refreshWalkFriends(user: UserRecord): Pair<List<WalkFriendRecord>, List<WalkFriendRecord>> {
        return listFriends(user)
    }

    suspend fun updateWalkFriends(user: UserRecord) {
        listFriends(user)
    }

    suspend fun createFriend(user: UserRecord, data: WalkFriendRegisterData): WalkFriendRecord {
        val fields = HashMap<String, Any>()
        data.toFieldMap().forEach { (key, value) -> if (value != null) fields[key] = value }
        val resp = walkApi.createFriend("1", "1", user.uid, user.sid, fields).dataOrThrow()
        val friend = data.toRecord(resp.id)
        withContext(Dispatchers.Main) {
            if (friend.family) {
                user.familyFriends = user.familyFriends + friend
            } else {
                user.otherFriends = user.otherFriends + friend
            }
            user.callChangeWalkFriends()
        }
        return friend
    }

    /**
     * Sends the changed fields; a null value is sent as an empty text. The friends are reloaded
     * afterwards so the stored record shows the server's values.
     */
    suspend fun updateFriend(user: UserRecord, friend: WalkFriendRecord, values: Map<String, Any?>) {
        val fields = HashMap<String, Any>()
        values.forEach { (key, value) -> fields[key] = value ?: "" }
        fields["friend"] = friend.id
        walkApi.updateFriend("1", "1", user.uid, user.sid, fields).dataOrThrow()
        listFriends(user)
    }

    suspend fun deleteFriend(user: UserRecord, friend: WalkFriendRecord) {
        walkApi.deleteFriend("1", "1", user.uid, user.sid, friend.id).dataOrThrow()
        withContext(Dispatchers.Main) {
            user.familyFriends = user.familyFriends.filter { it.id != friend.id }
            user.otherFriends = user.otherFriends.filter { it.id != friend.id }
            user.callChangeWalkFriends()
        }
    }

    /**
     * mergeFriendId names the friend record the accepted request replaces; null sends none.
     */
    suspend fun sendFriendRequest(user: UserRecord, pawfitId: String, allow: Boolean, mergeFriendId: Long?) {
        walkApi.sendFriendRequest("1", "1", user.uid, user.sid, pawfitId, allow, mergeFriendId).dataOrThrow()
    }

    suspend fun acceptFriendRequest(user: UserRecord, msg: FriendRequestMessage, allow: Boolean) {
        walkApi.acceptFriendRequest("1", "1", user.uid, user.sid, msg.friendId, allow).dataOrThrow()
    }

    suspend fun addOthersPet(user: UserRecord, data: WalkPetRegisterData): WalkFriendPetRecord {
        val fields = HashMap<String, Any>()
        data.toFieldMap().forEach { (key, value) -> if (value != null) fields[key] = value }
        val resp = walkApi.addOthersPet("1", "1", user.uid, user.sid, fields).dataOrThrow()
        val pet = data.toWalkPetRecord(resp.id)
        withContext(Dispatchers.Main) {
            data.owner?.let { owner -> owner.pets = owner.pets + pet }
        }
        return pet
    }

    suspend fun updateOtherPet(user: UserRecord, pet: WalkFriendPetRecord, data: WalkPetRegisterData): Boolean {
        val fields = HashMap<String, Any>()
        data.diffMap(pet).forEach { (key, value) -> fields[key] = value ?: "" }
        fields["pet"] = pet.id
        walkApi.updateOtherPet("1", "1", user.uid, user.sid, fields).dataOrThrow()
        withContext(Dispatchers.Main) {
            data.toWalkPetRecord(pet.id, pet)
        }
        return true
    }

    suspend fun updateOtherPetImage(user: UserRecord, pet: WalkFriendPetRecord, url: String): Boolean {
        walkApi.updateOtherPet("1", "1", user.uid, user.sid, hashMapOf("pet" to pet.id, "image" to url)).dataOrThrow()
        withContext(Dispatchers.Main) {
            pet.image = url
        }
        return true
    }

    suspend fun removeOthersPet(user: UserRecord, owner: WalkFriendRecord, pet: WalkFriendPetRecord) {
        walkApi.removeOthersPet("1", "1", user.uid, user.sid, pet.id).dataOrThrow()
        withContext(Dispatchers.Main) {
            owner.pets = owner.pets.filter { it.id != pet.id }
        }
    }

    /**
     * The walk list comes as plain JSON or as zlib-compressed JSON; it replaces the user's walk
     * history.
     */
    suspend fun refreshWalks(user: UserRecord) {
        val body = walkApi.listWalkZip("1", "1", user.uid, user.sid) ?: ""
        val json = if (body.isJson()) body else ZlibTools.decompressFromBase64(body)
        val resp: JsonResponse<List<PawfitWalkData>> = GsonsHolder.getConvertor().fromJson(
            json, object : TypeToken<JsonResponse<List<PawfitWalkData>>>() {}.type
        )
        val walks = walkConverter.convertWalkList(resp.getOrThrow())
        withContext(Dispatchers.Main) {
            user.pawfitWalkStatus.history.clear()
            user.pawfitWalkStatus.history.addAll(walks)
        }
    }

    fun getWalks(user: UserRecord): List<PawfitWalkRecord> {
        return user.pawfitWalkStatus.history
    }

    suspend fun shareWalkReport(user: UserRecord, pet: IWalkPet, friends: List<WalkFriendRecord>) {
        walkApi.shareWalkReport(
            "1", "1", user.uid, user.sid,
            checkNotNull(pet.walkExtras.selectedPetId),
            pet.pid,
            friends.joinToString(",") { it.id.toString() },
            user.account.orEmpty(),
            pet.name.orEmpty()
        ).dataOrThrow()
    }

    /**
     * Uploads the phone's fix as the walk's coordinate for the pets that walk with the phone.
     */
    suspend fun uploadWalkCoor(user: UserRecord, walkId: Long, location: DeviceLocation, pets: List<IWalkPet>) {
        walkApi.uploadWalkCoor(
            "1", "1", user.uid, user.sid,
            location.latitude, location.longitude, walkId, location.accuracy.toDouble(),
            pets.mapNotNull { it.walkExtras.selectedPetId }.joinToString(",")
        ).dataOrThrow()
    }

    /**
     * Starts a walk with the given pets; the reply tells which of them were started (they get
     * their walk's selected-pet id and markers) and which were refused (walkFailPets).
     */
    suspend fun startWalk(user: UserRecord, pets: List<IWalkPet>): PawfitWalkRecord {
        val fields = HashMap<String, String>()
        pets.forEachIndexed { index, pet ->
            fields["pets[$index].pid"] = pet.pid.toString()
            fields["pets[$index].category"] = pet.category.value
            fields["pets[$index].usemobile"] = pet.isUseMobile.toString()
            pet.deviceId?.let { fields["pets[$index].deviceid"] = it }
        }
        val data = walkApi.startWalk("1", "1", user.uid, user.sid, fields).dataOrThrow()
        return walkConverter.convertWalkWithPets(data, pets)
    }

    suspend fun stopWalk(user: UserRecord, walk: PawfitWalkRecord) {
        walkApi.stopWalk("1", "1", user.uid, user.sid, walk.id).dataOrThrow()
    }

    /**
     * Reads the walk's figures from the server; true while the walk still runs there (no end
     * time yet, or one still ahead).
     */
    suspend fun walkStat(user: UserRecord, walk: PawfitWalkRecord): Boolean {
        val stat = walkApi.walkStat("1", "1", user.uid, user.sid, walk.id).dataOrThrow()
        return stat.endTime == 0L || stat.endTime > System.currentTimeMillis()
    }

    /**
     * Adds one marker for each pet at the pet's current position; each marker the server keeps
     * is added to the pet whose selected-pet id it carries.
     */
    suspend fun addMarker(
        user: UserRecord,
        walk: PawfitWalkRecord,
        pets: List<IWalkPet>,
        type: PawfitWalkMarkerType,
        content: String,
        icon: String?
    ): List<WalkMarkerRecord> {
        val fields = HashMap<String, String>()
        fields["walk"] = walk.id.toString()
        pets.forEachIndexed { index, pet ->
            fields["markers[$index].selectedpet"] = checkNotNull(pet.walkExtras.selectedPetId).toString()
            pet.walkExtras.position?.let {
                fields["markers[$index].lat"] = it.latitude.toString()
                fields["markers[$index].lng"] = it.longitude.toString()
            }
            fields["markers[$index].type"] = type.name
            fields["markers[$index].content"] = content
            icon?.let { fields["markers[$index].icon"] = it }
        }
        val markers = walkConverter.convertMarkers(
            walkApi.addMarker("1", "1", user.uid, user.sid, fields).dataOrThrow()
        )
        withContext(Dispatchers.Main) {
            markers.forEach { marker ->
                pets.firstOrNull { it.walkExtras.selectedPetId == marker.selectedPetId }
                    ?.walkExtras?.addMarker(marker)
            }
        }
        return markers
    }

    suspend fun removeMarker(user: UserRecord, pet: IWalkPet, marker: WalkMarkerRecord) {
        walkApi.removeMarker("1", "1", user.uid, user.sid, marker.id).dataOrThrow()
        withContext(Dispatchers.Main) {
            pet.walkExtras.removeMarker(marker)
        }
    }

    /**
     * Saves which markers the pet's walk report shows, with the message left on the pet.
     */
    suspend fun updateWalkPetReport(user: UserRecord, pet: IWalkPet, markerIds: List<Long>) {
        walkApi.updateSelectedPet(
            "1", "1", user.uid, user.sid,
            checkNotNull(pet.walkExtras.selectedPetId),
            markerIds.joinToString(","),
            pet.walkExtras.message
        ).dataOrThrow()
    }

    suspend fun listLiveShare(user: UserRecord, walk: PawfitWalkRecord) {
        walkApi.listLiveShare("1", "1", user.uid, user.sid, walk.id).dataOrThrow()
    }

    suspend fun startLiveShare(user: UserRecord, walkId: Long, pet: IWalkPet, friends: List<WalkFriendRecord>) {
        walkApi.startLiveShare(
            "1", "1", user.uid, user.sid, walkId, checkNotNull(pet.walkExtras.selectedPetId),
            friends.joinToString(",") { it.id.toString() }, pet.name.orEmpty()
        ).dataOrThrow()
    }

    suspend fun stopLiveShare(user: UserRecord, walkId: Long, pet: IWalkPet, friends: List<WalkFriendRecord>) {
        walkApi.stopLiveShare(
            "1", "1", user.uid, user.sid, walkId, checkNotNull(pet.walkExtras.selectedPetId),
            friends.joinToString(",") { it.id.toString() }, pet.name.orEmpty()
        ).dataOrThrow()
    }

    fun isLiveWorkStop(walkId: Long): Boolean = synchronized(stoppedLiveWalks) {
        walkId in stoppedLiveWalks
    }

    fun setLiveWorkStop(walkId: Long) {
        synchronized(stoppedLiveWalks) {
            stoppedLiveWalks.add(walkId)
        }
    }

    /**
     * The live share of the walk the server shows the user; null when there is none (the share
     * has ended).
     */
    suspend fun queryLiveShareForMe(user: UserRecord, walkId: Long): WalkShareData? {
        return walkApi.listLiveShare("1", "1", user.uid, user.sid, walkId).dataOrThrow().firstOrNull()
    }

    /**
     * The pets of a walk a friend shares live, each with its walk state and path, in the order of
     * their selected-pet ids; fails when the share has ended.
     */
    suspend fun queryLiveShare(user: UserRecord, walkId: Long): List<IWalkPet> {
        val share = queryLiveShareForMe(user, walkId)
        val ids = share?.pets.orEmpty().sorted()
        if (ids.isEmpty()) {
            throw JsonResponse.createErrorResp<Unit>(null).error
        }
        val pets = ids.mapIndexed { index, id ->
            WalkReportUnknowPet().apply {
                pid = id
                walkExtras.selectedPetId = id
                walkExtras.colorIndex = index
            }
        }
        // the pet is known by its walk entry only: its name comes with that entry
        pets.forEach { loadSelectedPet(user, it); it.name = it.walkExtras.stat.petName }
        synchronized(liveShareCoorTimes) {
            pets.forEach { liveShareCoorTimes.remove(it) }
        }
        queryPetsWalkCoorsWithTime(user, pets, liveShareCoorTimes)
        synchronized(liveSharePets) {
            liveSharePets[walkId] = pets
        }
        return pets
    }

    /**
     * A share update pushed for a walk: a share that stopped marks the walk as ended; a running
     * one reloads the state of the walk's shared pets (loaded by queryLiveShare) and their new
     * path coordinates, and tells whether their markers changed.
     */
    suspend fun applyLiveShare(user: UserRecord, response: WalkShareResponse): Boolean {
        if (!response.isSharing) {
            setLiveWorkStop(response.walk)
            return false
        }
        val pets = synchronized(liveSharePets) { liveSharePets[response.walk] }
        if (pets == null) {
            queryLiveShare(user, response.walk)
            return true
        }
        val markersBefore = pets.map { pet -> pet.walkExtras.markers.map { it.id } }
        pets.forEach { loadSelectedPet(user, it) }
        queryPetsWalkCoorsWithTime(user, pets, liveShareCoorTimes)
        return pets.map { pet -> pet.walkExtras.markers.map { it.id } } != markersBefore
    }

    /**
     * Loads the walk state of the pet's selected-pet entry (its figures, markers and message)
     * into the pet's walk extras.
     */
    suspend fun loadSelectedPet(user: UserRecord, pet: IWalkPet) {
        val data = walkApi.getSelectedPet(
            "1", "1", user.uid, user.sid, checkNotNull(pet.walkExtras.selectedPetId)
        ).dataOrThrow()
        withContext(Dispatchers.Main) {
            applySelectedPet(pet, data)
        }
    }

    private fun applySelectedPet(pet: IWalkPet, data: WalkSelectedPet) {
        val record = walkConverter.convertSelectedPet(data)
        pet.walkExtras.apply {
            selectedPetId = record.id
            setNewMarkers(record.markers)
            message = record.message
            stat.petName = record.name
            stat.weight = record.weight
            stat.birthday = record.birthday
            stat.icon = record.image
            stat.distance = record.distance
            stat.steps = record.steps
            stat.avgPace = record.avgPace
            stat.startTime = record.startTime
            stat.endTime = record.endTime
            stat.status = record.status
            stat.sharing = data.sharing
        }
    }

    /** The pet of a walk report, by its selected-pet id, with its walk state. */
    suspend fun querySelectedPetInfoById(user: UserRecord, selectedPetId: Long, requestId: Long): IWalkPet {
        val data = walkApi.getSelectedPet("1", "1", user.uid, user.sid, selectedPetId).dataOrThrow()
        val pet = WalkReportUnknowPet().apply {
            pid = data.pid
            deviceId = data.deviceId
            useMobile = data.isUseMobile
            category = data.category
            name = data.name
            weight = data.weight
            image = data.image
            birthday = data.birthday
        }
        withContext(Dispatchers.Main) {
            applySelectedPet(pet, data)
        }
        return pet
    }

    /** The user's own pet of a walk report, with the walk state of its selected-pet entry. */
    suspend fun querySelectedPetInfo(user: UserRecord, pet: WalkReportPet, requestId: Long): IWalkPet {
        loadSelectedPet(user, pet)
        return pet
    }

    /** Loads the pet's whole walk path into its walk extras; a pet with a path has located, so its path is drawn. */
    suspend fun listWalkCoor(user: UserRecord, pet: IWalkPet) {
        val coords = loadWalkCoors(user, checkNotNull(pet.walkExtras.selectedPetId), null)
        withContext(Dispatchers.Main) {
            pet.walkExtras.setNewWalkCoords(coords)
            if (coords.isNotEmpty()) pet.walkExtras.hasLocated = true
        }
    }

    /**
     * Loads each pet's walk path into its walk extras; [cache] holds, per pet, the time of the
     * last coordinate loaded, and only newer ones are asked for and added.
     */
    suspend fun queryPetsWalkCoorsWithTime(user: UserRecord, pets: List<IWalkPet>, cache: HashMap<IWalkPet, Long>) {
        for (pet in pets) {
            val from = synchronized(cache) { cache[pet] }
            val coords = loadWalkCoors(user, checkNotNull(pet.walkExtras.selectedPetId), from)
            withContext(Dispatchers.Main) {
                if (from == null) {
                    pet.walkExtras.setNewWalkCoords(coords)
                } else {
                    pet.walkExtras.setNewWalkCoords(pet.walkExtras.walkCoords + coords)
                }
            }
            coords.lastOrNull()?.let { synchronized(cache) { cache[pet] = it.time } }
        }
    }

    /**
     * The walk path of a selected pet from [from] on (all when null); the list comes as plain
     * JSON or as zlib-compressed JSON, signed with the session, the user, the pet and the key.
     */
    private suspend fun loadWalkCoors(user: UserRecord, selectedPetId: Long, from: Long?): List<LocationData> {
        val sign = DigestUtils.digest(user.sid + user.uid + selectedPetId + Const.getKeyChars())
        val body = walkApi.listWalkCoorZip("1", "1", user.uid, user.sid, selectedPetId, from, sign) ?: ""
        val json = if (body.isJson()) body else ZlibTools.decompressFromBase64(body)
        val resp: JsonResponse<List<WalkCoorData>> = GsonsHolder.getConvertor().fromJson(
            json, object : TypeToken<JsonResponse<List<WalkCoorData>>>() {}.type
        )
        return resp.getOrThrow().orEmpty()
            .map { LocationData(ILatLng(it.lat, it.lng), it.accuracy, it.time) }
            .sortedBy { it.time }
    }

    /** Stores the walk tab's pet selection on the user and in the database. */
    suspend fun updateUserWalkSelectedPetRecords(user: UserRecord, pets: List<IWalkPet>) {
        val records = pets.map { pet ->
            UserWalkSelectedPetRecord().apply {
                uid = user.id
                category = pet.category.value
                pid = pet.pid
                deviceId = pet.deviceId
                useMobile = pet.isUseMobile
            }
        }
        withContext(Dispatchers.Main) {
            user.userWalkSelectedPetRecords = records
        }
        withContext(Dispatchers.IO) {
            walkDao.replaceUserWalkSelectedPets(user.id, records)
        }
    }

    /** The newly bound pet joins the user's walk selection (once). */
    suspend fun addUserWalkSelectedPet(user: UserRecord, pet: PetRecord) {
        val records = withContext(Dispatchers.Main) {
            if (user.userWalkSelectedPetRecords.any { it.pid == pet.pid && it.category == pet.category.value }) {
                return@withContext null
            }
            val record = UserWalkSelectedPetRecord().apply {
                uid = user.id
                category = pet.category.value
                pid = pet.pid
                deviceId = pet.deviceId
                useMobile = pet.isUseMobile
            }
            (user.userWalkSelectedPetRecords + record).also { user.userWalkSelectedPetRecords = it }
        } ?: return
        withContext(Dispatchers.IO) {
            walkDao.replaceUserWalkSelectedPets(user.id, records)
        }
    }

    /** Drops the walk selections that walk with the tracker [identity] (unbound). */
    suspend fun clearWalkData(user: UserRecord, identity: String?) {
        if (identity.isNullOrEmpty()) {
            return
        }
        val records = withContext(Dispatchers.Main) {
            user.userWalkSelectedPetRecords.filter { it.deviceId != identity }
                .also { user.userWalkSelectedPetRecords = it }
        }
        withContext(Dispatchers.IO) {
            walkDao.replaceUserWalkSelectedPets(user.id, records)
        }
    }
}
