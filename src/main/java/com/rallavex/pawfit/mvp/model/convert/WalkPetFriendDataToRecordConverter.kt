/*
 * Merges walk friend data from the server into WalkFriendRecord and WalkFriendPetRecord objects.
 * Existing records from the user are reused where the ids match. When a record is reused, it is
 * mutated in place, so any field not assigned here keeps its stored value. convertFriends pairs
 * each incoming friend with an old record. convertFriend then passes that record's old pets to
 * convertPets, which matches them by pet id and hands each pair to convertPet.
 */
package com.rallavex.pawfit.mvp.model.convert

import com.rallavex.pawfit.common.util.UserProfileChecker
import com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendData
import com.rallavex.pawfit.mvp.model.jsonbean.WalkFriendPet
import com.rallavex.pawfit.mvp.model.room.record.UserRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendPetRecord
import com.rallavex.pawfit.mvp.model.room.record.WalkFriendRecord

class WalkPetFriendDataToRecordConverter(private val user: UserRecord) {

    fun convertFriends(datas: List<WalkFriendData>?): List<WalkFriendRecord>{
        // Family friends come first. find returns the first match, so an id present in both lists
        // resolves to the family entry.
        val oldFriends = ArrayList<WalkFriendRecord>().apply {
            this += user.familyFriends
            this += user.otherFriends
        }
        val result = ArrayList<WalkFriendRecord>()
        // Null input gives an empty list. Old friends whose ids are absent from datas are not
        // carried into the result.
        for (item in datas.orEmpty()) {
            val oldFriend = oldFriends.find { old ->
                old.id == item.id
            }
            result += convertFriend(item, oldFriend)
        }
        return result
    }

    fun convertPets(walkFriend: WalkFriendData?, datas: List<WalkFriendPet>?, oldPets: List<WalkFriendPetRecord>): List<WalkFriendPetRecord>{
        if (datas == null)return emptyList()
        val result = ArrayList<WalkFriendPetRecord>(datas.size)
        for (item in datas) {
            val oldPet = oldPets.find { old ->
                val petId: Long? = item.id
                // An incoming pet with a null id never matches an old pet, so it always gets a new
                // record.
                petId != null && old.id == petId
            }
            result += convertPet(walkFriend, item, oldPet)
        }
        return result
    }

    fun convertFriend(walkFriend: WalkFriendData, friend: WalkFriendRecord? = null): WalkFriendRecord{
        // Read before apply, because the block below overwrites pets on the same object.
        val oldPets = friend?.pets ?: emptyList()
        return (friend ?: WalkFriendRecord()).apply {
            id = walkFriend.id
            image = walkFriend.image ?: ""
            name = walkFriend.name ?: ""
            acceptedTime = walkFriend.acceptedTime
            allow = walkFriend.allow
            mobile = walkFriend.mobile ?: ""
            val wfEmail = walkFriend.email
            // A blank or null email is stored as given, with null stored as "". A non-blank email
            // that fails UserProfileChecker.isValidEmail is stored as "", and a valid one is kept.
            if (wfEmail.isNullOrBlank()){
                email = walkFriend.email ?: ""
            }else{
                if (!UserProfileChecker.isValidEmail(wfEmail)){
                    email = ""
                }else{
                    email = walkFriend.email ?: ""
                }
            }
            hostId = walkFriend.hostId
            uid = walkFriend.uid
            pawfitId = walkFriend.pawfitId ?: ""
            family = walkFriend.family
            pets = convertPets(walkFriend, walkFriend.pets, oldPets)
            address1 = walkFriend.address1 ?: ""
            address2 = walkFriend.address2 ?: ""
            postcode = walkFriend.postcode ?: ""
        }
    }

    fun convertPet(walkFriend: WalkFriendData?, pet: WalkFriendPet, oldPet: WalkFriendPetRecord? = null): WalkFriendPetRecord{
        return (oldPet ?: WalkFriendPetRecord()).apply {
            // petId is only updated when originPetId is present; otherwise it keeps its old or
            // default value.
            pet.originPetId?.let {
                petId = it.toLong()
            }
            id = pet.id
            name = pet.name ?: ""
            type = pet.type
            breed = pet.breed ?: ""
            mixed = pet.mixed
            male = pet.male
            image = pet.image
            // With a null walkFriend, owner, ownerUid and family keep their old values, but
            // ownerName is reset to "".
            walkFriend?.let { owner = it.id }
            walkFriend?.let { this.ownerUid = it.uid }
            weight = pet.weight
            birthday = pet.birthday
            breed = pet.breed ?: ""
            useMobile = pet.useMobile
            walkFriend?.let { family = it.family }
            ownerName = walkFriend?.name ?: ""
            deviceId = pet.deviceId
        }
    }
}
