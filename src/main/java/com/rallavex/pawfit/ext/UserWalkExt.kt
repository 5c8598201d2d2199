/*
 * Intent helpers store a walk id, an edit-report flag, a friend id and a pet id as extras under
 * the key constants. The UserRecord readers resolve those extras against the user's friend lists
 * and walk history. The edit flag picks the walk: when true, pawfitWalkStatus.lastRecord is used;
 * otherwise the walk id is looked up in history. Friend lookups search familyFriends before
 * otherFriends, so a family match wins.
 */
package com.rallavex.pawfit.ext

import android.content.Intent
import com.rallavex.base.utils.AppLog
import com.rallavex.pawfit.constant.StoreConstant
import com.rallavex.pawfit.mvp.model.room.record.IWalkPet
import com.rallavex.pawfit.mvp.model.room.record.PawfitWalkRecord
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord
import com.rallavex.pawfit.mvp.model.source.user.AppUser
import java.util.Locale

const val walkIdKey = "WalkId"

const val walkFriendKey = "WalkFriend"

const val petIdKey = "PetId"

const val isEditReportKey = "IsEditReport"

/**
 * Always writes the edit flag as false, so calling this after putEditReport turns edit mode back
 * off.
 */
fun Intent.putWalkId(walkId: Long) {
    putExtra(walkIdKey, walkId)
    putExtra(isEditReportKey, false)
}

fun Intent.putEditReport() {
    putExtra(isEditReportKey, true)
}

/**
 * A null id writes no extra, and findWalkFriendFromIntent then reads the -1 default and returns
 * null.
 */
fun Intent.putWalkFriend(friendId: Long?) {
    friendId ?: return
    putExtra(walkFriendKey, friendId)
}

fun Intent.putWalkAndPet(walkId: Long, pid: Long) {
    putWalkId(walkId)
    putExtra(petIdKey, pid)
}

/**
 * Sets edit mode without a walk id, so findWalkRecordFromIntent resolves the walk to
 * pawfitWalkStatus.lastRecord.
 */
fun Intent.putEditReportPet(pid: Long) {
    putEditReport()
    putExtra(petIdKey, pid)
}

fun UserRecord.findFamilyFriendById(id: Long): WalkFriendRecord? {
    return familyFriends.firstOrNull { it.id == id }
}

fun UserRecord.findFamilyFriendByUid(uid: Long): WalkFriendRecord? {
    return familyFriends.firstOrNull { it.uid == uid }
}

/**
 * Both sides are lowercased with the default locale, so the match ignores case, and a friend whose
 * pawfitId is null is compared as an empty string.
 */
fun UserRecord.findFamilyFriendByPawfitId(pawfitId: String): WalkFriendRecord? {
    return familyFriends.firstOrNull {
        it.pawfitId.orEmpty().lowercase(Locale.getDefault()) == pawfitId.lowercase(Locale.getDefault())
    }
}

fun UserRecord.findOtherFriendById(id: Long): WalkFriendRecord? {
    return otherFriends.firstOrNull { it.id == id }
}

fun UserRecord.findOtherFriendByUid(uid: Long): WalkFriendRecord? {
    return otherFriends.firstOrNull { it.uid == uid }
}

fun UserRecord.findOtherFriendByPawfitId(pawfitId: String): WalkFriendRecord? {
    return otherFriends.firstOrNull {
        it.pawfitId.orEmpty().lowercase(Locale.getDefault()) == pawfitId.lowercase(Locale.getDefault())
    }
}

/**
 * Family friends are searched first, so an id present in both lists returns the family entry.
 */
fun UserRecord.findWalkFriendById(id: Long): WalkFriendRecord? {
    return findFamilyFriendById(id) ?: findOtherFriendById(id)
}

fun UserRecord.findWalkFriendByUid(uid: Long): WalkFriendRecord? {
    return findFamilyFriendByUid(uid) ?: findOtherFriendByUid(uid)
}

/**
 * Null, empty or whitespace-only ids return null before either list is searched.
 */
fun UserRecord.findWalkFriendByPawfitId(pawfitId: String?): WalkFriendRecord? {
    if (pawfitId.isNullOrBlank()) {
        return null
    } else {
        return findFamilyFriendByPawfitId(pawfitId) ?: findOtherFriendByPawfitId(pawfitId)
    }
}

/**
 * In edit mode the walk id extra is ignored. Otherwise a missing id reads as -1, and the history
 * search for -1 normally finds nothing.
 */
fun UserRecord.findWalkRecordFromIntent(intent: Intent?): PawfitWalkRecord? {
    intent ?: return null
    val isEdit = isEditReport(intent)
    AppLog.debugDefaultTag("parseWalkReport isEdit $isEdit ${pawfitWalkStatus.lastRecord == null}")

    return if (isEdit) {
        pawfitWalkStatus.lastRecord
    } else {
        val walkId = intent.getLongExtra(walkIdKey, -1)
        findPawfitWalkById(walkId)
    }
}

fun UserRecord.isEditReport(intent: Intent?): Boolean {
    return intent?.getBooleanExtra(isEditReportKey, false) ?: false
}

/**
 * A missing pet id reads as -1; the result is the first pet of the resolved walk whose pid
 * matches, or null if that walk has no pets list.
 */
fun UserRecord.findWalkPetFromIntent(intent: Intent?): IWalkPet? {
    intent ?: return null
    val record = findWalkRecordFromIntent(intent) ?: return null
    val petId = intent.getLongExtra(petIdKey, -1L)
    val pet = record.pets?.firstOrNull { it.pid == petId }
    return pet
}

/**
 * -1 marks an absent friend extra, matching putWalkFriend skipping null ids.
 */
fun UserRecord.findWalkFriendFromIntent(intent: Intent?): WalkFriendRecord? {
    intent ?: return null
    val friendId = intent.getLongExtra(walkFriendKey, -1L)
    if (friendId == -1L) {
        return null
    }
    return findWalkFriendById(friendId)
}

fun UserRecord.findPawfitWalkById(id: Long): PawfitWalkRecord? {
    return pawfitWalkStatus.history.firstOrNull { it.id == id }
}

/**
 * Returns the first friend owning a pet with the same pid, checking family friends before others.
 */
fun UserRecord.findFriendByPet(pet: IWalkPet): WalkFriendRecord? {
    return familyFriends.firstOrNull { f -> f.pets.any { it.pid == pet.pid } }
        ?: otherFriends.firstOrNull { f -> f.pets.any { it.pid == pet.pid } }
}

fun WalkFriendRecord.walkFriendImageName(): String {
    return StoreConstant.profileImagePathByName("walk_friend_${this.id}.jpg")
}

/**
 * True only when a current user exists, their walk status reports walking, and the active walk
 * record holds at least one of this friend's pets, matched by pid.
 */
fun WalkFriendRecord.isWalking(): Boolean {
    val user = AppUser.currentUser() ?: return false
    val set = pets.map { it.pid }.toSet()
    return user.pawfitWalkStatus.isWalking()
            && user.pawfitWalkStatus.walkRecord?.pets?.firstOrNull { set.contains(it.pid) } != null
}
