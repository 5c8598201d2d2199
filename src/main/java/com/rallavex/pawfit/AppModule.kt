package com.rallavex.pawfit

import com.rallavex.pawfit.mvp.ui.view.SafetyZoneRefreshViewModel
import com.rallavex.pawfit.mvp.ui.view.UpdateSafetyZoneViewModel
import com.rallavex.pawfit.mvp.viewmodel.AcceptLocationShareViewModel
import com.rallavex.pawfit.mvp.viewmodel.AcceptSharingViewModel
import com.rallavex.pawfit.mvp.viewmodel.AcceptTrackerPermissionViewModel
import com.rallavex.pawfit.mvp.viewmodel.AcceptWalkFriendViewModel
import com.rallavex.pawfit.mvp.viewmodel.AccountControlViewModel
import com.rallavex.pawfit.mvp.viewmodel.ActivityGoalViewModel
import com.rallavex.pawfit.mvp.viewmodel.AdViewModel
import com.rallavex.pawfit.mvp.viewmodel.AddWalkFriendViewModel
import com.rallavex.pawfit.mvp.viewmodel.AudioPlayerViewModel
import com.rallavex.pawfit.mvp.viewmodel.AuthHistoryViewModel
import com.rallavex.pawfit.mvp.viewmodel.AuthInfoViewModel
import com.rallavex.pawfit.mvp.viewmodel.AutomaticUpgradeViewModel
import com.rallavex.pawfit.mvp.viewmodel.BreedLoadViewModel
import com.rallavex.pawfit.mvp.viewmodel.CheckAuthExpireViewModel
import com.rallavex.pawfit.mvp.viewmodel.CheckPrepaidViewModel
import com.rallavex.pawfit.mvp.viewmodel.CreateWalkFriendViewModel
import com.rallavex.pawfit.mvp.viewmodel.CreateWalkPetViewModel
import com.rallavex.pawfit.mvp.viewmodel.DebugLogViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeleteWalkFriendViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeleteWalkPetViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeviceUpdateCheckProfileViewModel
import com.rallavex.pawfit.mvp.viewmodel.DeviceUpdateCheckViewModel
import com.rallavex.pawfit.mvp.viewmodel.DisconnectionRescueViewModel
import com.rallavex.pawfit.mvp.viewmodel.ExportTripViewModel
import com.rallavex.pawfit.mvp.viewmodel.FeedbackViewModel
import com.rallavex.pawfit.mvp.viewmodel.GetUserViewModel
import com.rallavex.pawfit.mvp.viewmodel.InviteeManagerViewModel
import com.rallavex.pawfit.mvp.viewmodel.ListWalkViewModel
import com.rallavex.pawfit.mvp.viewmodel.LiveShareViewModel
import com.rallavex.pawfit.mvp.viewmodel.LocationCacheViewModel
import com.rallavex.pawfit.mvp.viewmodel.LoginViewModel
import com.rallavex.pawfit.mvp.viewmodel.LogoutViewModel
import com.rallavex.pawfit.mvp.viewmodel.MainActivityViewModel
import com.rallavex.pawfit.mvp.viewmodel.MessageCenterViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneAddViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneDeleteViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneToggleViewModel
import com.rallavex.pawfit.mvp.viewmodel.NeoSafetyZoneUpdateViewModel
import com.rallavex.pawfit.mvp.viewmodel.P2HomeWifiViewModel
import com.rallavex.pawfit.mvp.viewmodel.P2ListHomeWiFiViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3AudioRecordViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3DeviceStatusViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3ListHomeWiFiViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3PawfitVoiceViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3SetHomeWiFiViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3ShutdownOptionViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3UploadAudioViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3UploadOfflineLocationsViewModel
import com.rallavex.pawfit.mvp.viewmodel.P3WifiVerifyViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitIdViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitVoiceViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitWalkBluetoothViewModel
import com.rallavex.pawfit.mvp.viewmodel.PawfitWalkViewModel
import com.rallavex.pawfit.mvp.viewmodel.PetInviteeViewModel
import com.rallavex.pawfit.mvp.viewmodel.PetProfileBindStoreViewModel
import com.rallavex.pawfit.mvp.viewmodel.PetRegisterStoreViewModel
import com.rallavex.pawfit.mvp.viewmodel.PhoneListWifiViewModel
import com.rallavex.pawfit.mvp.viewmodel.PowerSaveModeViewModel
import com.rallavex.pawfit.mvp.viewmodel.ProfileBindSettingViewModel
import com.rallavex.pawfit.mvp.viewmodel.QueryOtherAccountViewModel
import com.rallavex.pawfit.mvp.viewmodel.QueryWifiViewModel
import com.rallavex.pawfit.mvp.viewmodel.RecommedGoalViewModel
import com.rallavex.pawfit.mvp.viewmodel.RefreshBadgeViewModel
import com.rallavex.pawfit.mvp.viewmodel.RegisterPetViewModel
import com.rallavex.pawfit.mvp.viewmodel.SafetyZoneListVoiceViewModel
import com.rallavex.pawfit.mvp.viewmodel.SafetyZoneVoiceViewModel
import com.rallavex.pawfit.mvp.viewmodel.SendAuthViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareLocationViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareReportViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareTokenViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareWalkReportViewModel
import com.rallavex.pawfit.mvp.viewmodel.ShareWalkViewModel
import com.rallavex.pawfit.mvp.viewmodel.TransferViewModel
import com.rallavex.pawfit.mvp.viewmodel.UpdatePetViewModel
import com.rallavex.pawfit.mvp.viewmodel.UpdateWalkFriendProfileViewModel
import com.rallavex.pawfit.mvp.viewmodel.UploadFileViewModel
import com.rallavex.pawfit.mvp.viewmodel.WalkFriendListViewModel
import com.rallavex.pawfit.mvp.viewmodel.WalkPetReportViewModel
import com.rallavex.pawfit.mvp.viewmodel.WalkReportPathViewModel
import com.rallavex.pawfit.mvp.viewmodel.WechatCancelViewModel
import com.rallavex.pawfit.mvp.viewmodel.WechatPayViewModel

import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * Every entry is a Koin viewModel definition. The instance is cached in the requesting owner's
 * ViewModelStore, so it is reused for that owner across configuration changes and a different
 * owner gets its own instance. Nothing here is built when the module loads; each block runs only
 * when a screen first asks for that ViewModel.
 */
val viewModelModule = module {
    // androidApplication() needs startKoin to have been given the Android context. Without it,
    // every entry that calls it throws when its ViewModel is first requested.
    viewModel<PowerSaveModeViewModel> {
        PowerSaveModeViewModel(androidApplication())
    }
    // Each bare get() resolves by the type of the constructor parameter in that position, with no
    // qualifier. So each such type needs exactly one unqualified definition among the loaded
    // modules. If one is missing, creating this ViewModel fails at runtime, not at compile time.
    viewModel<SafetyZoneListVoiceViewModel> {
        SafetyZoneListVoiceViewModel(
            androidApplication(),
            get(),
            get()
        )
    }
    viewModel<DeviceUpdateCheckProfileViewModel> {
        DeviceUpdateCheckProfileViewModel(
            androidApplication(), get(), get(),
            get()
        )
    }
    viewModel<ShareTokenViewModel> {
        ShareTokenViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<PetInviteeViewModel> {
        PetInviteeViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<InviteeManagerViewModel> {
        InviteeManagerViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<CheckAuthExpireViewModel> {
        CheckAuthExpireViewModel(
            androidApplication(),
            get()
        )
    }
    viewModel<AuthHistoryViewModel> {
        AuthHistoryViewModel(
            androidApplication(),
            get(),
            get()
        )
    }
    viewModel<SendAuthViewModel> {
        SendAuthViewModel(
            androidApplication(),
            get(),
            get()
        )
    }
    viewModel<LogoutViewModel> {
        LogoutViewModel(
            androidApplication(),
            get(),
            get()
        )
    }
    viewModel<AuthInfoViewModel> {
        AuthInfoViewModel(
            androidApplication(),
            get(),
            get()
        )
    }
    viewModel<MessageCenterViewModel> {
        MessageCenterViewModel(
            androidApplication(),
            get()
        )
    }

    // This entry passes no Application, so this ViewModel is built without the Android context
    // that most entries supply.
    viewModel<AudioPlayerViewModel> {
        AudioPlayerViewModel()
    }
    viewModel<SafetyZoneVoiceViewModel> {
        SafetyZoneVoiceViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<AcceptSharingViewModel> {
        AcceptSharingViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<PhoneListWifiViewModel> {
        PhoneListWifiViewModel(
            androidApplication(),
            get()
        )
    }

    // This entry gets only one injected dependency and no Application.
    viewModel<FeedbackViewModel> {
        FeedbackViewModel(get())
    }

    viewModel<RefreshBadgeViewModel> {
        RefreshBadgeViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<RecommedGoalViewModel> {
        RecommedGoalViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<ActivityGoalViewModel> {
        ActivityGoalViewModel(
            androidApplication(),
            get(),
            get(),
            get()
        )
    }

    viewModel<AccountControlViewModel> {
        AccountControlViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<PawfitVoiceViewModel> {
        PawfitVoiceViewModel(androidApplication())
    }

    viewModel<DisconnectionRescueViewModel> {
        DisconnectionRescueViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<AutomaticUpgradeViewModel> {
        AutomaticUpgradeViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<DeviceUpdateCheckViewModel> {
        DeviceUpdateCheckViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<P3ShutdownOptionViewModel> {
        P3ShutdownOptionViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<DebugLogViewModel> {
        DebugLogViewModel(androidApplication(), get())
    }

    // This entry resolves twelve dependencies every time the ViewModel is created. A missing or
    // failing definition for any one of them stops this ViewModel from being built at all, not
    // just the feature that uses that dependency.
    viewModel<MainActivityViewModel> {
        MainActivityViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<ProfileBindSettingViewModel> {
        ProfileBindSettingViewModel(
            androidApplication(),
            get(),
            get(),
            get()
        )
    }

    viewModel<GetUserViewModel> {
        GetUserViewModel(
            androidApplication(),
            get(),
            get(),
            get()
        )
    }

    viewModel<LoginViewModel> {
        LoginViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<P3UploadOfflineLocationsViewModel> {
        P3UploadOfflineLocationsViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<P3UploadAudioViewModel> {
        P3UploadAudioViewModel(
            androidApplication(),
            get(),
            get(),
            get()
        )
    }

    viewModel<P2ListHomeWiFiViewModel> {
        P2ListHomeWiFiViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<P3ListHomeWiFiViewModel> {
        P3ListHomeWiFiViewModel(
            androidApplication(),
            get(),
            get(),
            get()
        )
    }

    viewModel<P3SetHomeWiFiViewModel> {
        P3SetHomeWiFiViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<P3PawfitVoiceViewModel> {
        P3PawfitVoiceViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<P3AudioRecordViewModel> {
        P3AudioRecordViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<P3WifiVerifyViewModel> {
        P3WifiVerifyViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // All ten dependencies are resolved together at creation time. A single unresolved type here
    // fails the whole ViewModel.
    viewModel<P3DeviceStatusViewModel> {
        P3DeviceStatusViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // Twelve positional get() calls are used here. Reordering the constructor parameters still
    // compiles, because each get() takes its type from whichever parameter now sits in that slot.
    // Adding a parameter without adding a get() does not compile.
    viewModel<ExportTripViewModel> {
        ExportTripViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<PetRegisterStoreViewModel> {
        PetRegisterStoreViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<PetProfileBindStoreViewModel> {
        PetProfileBindStoreViewModel(
            androidApplication(),
            get(),
            get(),
            get()
        )
    }

    viewModel<UpdateSafetyZoneViewModel> {
        UpdateSafetyZoneViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // This ViewModel is imported from the ui.view package, not the viewmodel package, and is built
    // with no arguments.
    viewModel<SafetyZoneRefreshViewModel> {
        SafetyZoneRefreshViewModel()
    }

    viewModel<QueryWifiViewModel> {
        QueryWifiViewModel(
            androidApplication(),
            get()
        )
    }

    // Named arguments bind each value to a parameter name, so renaming a constructor parameter
    // breaks this block at compile time instead of silently matching by position.
    viewModel<P2HomeWifiViewModel> {
        P2HomeWifiViewModel(
            application = androidApplication(),
            p2CommendUseCase = get()
        )
    }

    viewModel<RegisterPetViewModel> {
        RegisterPetViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<UpdatePetViewModel> {
        UpdatePetViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    // The trailing comma after the last named argument lets a parameter be added or removed
    // without touching the line above it.
    viewModel<WechatCancelViewModel> {
        WechatCancelViewModel(
            application = androidApplication(),
            serverApiHelper = get(),
            p2CommendUseCase = get(),
            resourcePrefUseCase = get(),
        )
    }

    // This entry differs from WechatCancelViewModel only by the extra pawfitConfig dependency. The
    // other three injected parameters are resolved by the same types.
    viewModel<WechatPayViewModel> {
        WechatPayViewModel(
            application = androidApplication(),
            serverApiHelper = get(),
            p2CommendUseCase = get(),
            resourcePrefUseCase = get(),
            pawfitConfig = get(),
        )
    }

    // This entry and the three NeoSafetyZone entries below share p2CommendUseCase and
    // resourcePrefUseCase. Each of them resolves those two types separately. Whether they end up
    // sharing one object depends on how those types are defined, not on this module.
    viewModel<NeoSafetyZoneUpdateViewModel> {
        NeoSafetyZoneUpdateViewModel(
            application = androidApplication(),
            updateSafetyZoneUseCase = get(),
            updateSafetyVoiceUseCase = get(),
            p2CommendUseCase = get(),
            resourcePrefUseCase = get(),
        )
    }

    viewModel<NeoSafetyZoneToggleViewModel> {
        NeoSafetyZoneToggleViewModel(
            application = androidApplication(),
            updateSafetyZoneUseCase = get(),
            p2CommendUseCase = get(),
            resourcePrefUseCase = get(),
        )
    }

    viewModel<NeoSafetyZoneAddViewModel> {
        NeoSafetyZoneAddViewModel(
            application = androidApplication(),
            addSafetyZoneUseCase = get(),
            p2CommendUseCase = get(),
            resourcePrefUseCase = get(),
        )
    }

    viewModel<NeoSafetyZoneDeleteViewModel> {
        NeoSafetyZoneDeleteViewModel(
            application = androidApplication(),
            deleteSafetyZoneUseCase = get(),
            p2CommendUseCase = get(),
            resourcePrefUseCase = get(),
        )
    }

    viewModel<LocationCacheViewModel> {
        LocationCacheViewModel(
            androidApplication(),
            get(),
            get(),
            get()
        )
    }

    viewModel<AcceptLocationShareViewModel> {
        AcceptLocationShareViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<UpdateWalkFriendProfileViewModel> {
        UpdateWalkFriendProfileViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<WalkReportPathViewModel> {
        WalkReportPathViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<ShareReportViewModel> {
        ShareReportViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<ShareWalkReportViewModel> {
        ShareWalkReportViewModel(
            androidApplication(),
            get()
        )
    }

    // This entry takes only the Application and nothing from the container, so it cannot fail on
    // dependency resolution.
    viewModel<WalkPetReportViewModel> {
        WalkPetReportViewModel(
            androidApplication()
        )
    }

    viewModel<PawfitIdViewModel> {
        PawfitIdViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<LiveShareViewModel> {
        LiveShareViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<ShareWalkViewModel> {
        ShareWalkViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<DeleteWalkPetViewModel> {
        DeleteWalkPetViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<CreateWalkFriendViewModel> {
        CreateWalkFriendViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<DeleteWalkFriendViewModel> {
        DeleteWalkFriendViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<PawfitWalkViewModel> {
        PawfitWalkViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<CreateWalkPetViewModel> {
        CreateWalkPetViewModel(androidApplication(), get())
    }

    viewModel<UploadFileViewModel> {
        UploadFileViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<BreedLoadViewModel> {
        BreedLoadViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<QueryOtherAccountViewModel> {
        QueryOtherAccountViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<AddWalkFriendViewModel> {
        AddWalkFriendViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<AcceptWalkFriendViewModel> {
        AcceptWalkFriendViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    viewModel<WalkFriendListViewModel> {
        WalkFriendListViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<ListWalkViewModel> {
        ListWalkViewModel(
            androidApplication(),
            get(),
            get(),
            get()
        )
    }

    viewModel<PawfitWalkBluetoothViewModel> {
        PawfitWalkBluetoothViewModel(
            androidApplication(),
            get()
        )
    }

    viewModel<AdViewModel> {
        AdViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<ShareLocationViewModel> {
        ShareLocationViewModel(
            androidApplication(),
            get(),
            get()
        )
    }

    viewModel<TransferViewModel> {
        TransferViewModel(
            androidApplication(),
            get()
        )
    }

    // Named arguments are used here too. The constructor must keep a parameter called application
    // and one called p2CommendUseCase, or this block stops compiling.
    viewModel<AcceptTrackerPermissionViewModel> {
        AcceptTrackerPermissionViewModel(
            application = androidApplication(),
            p2CommendUseCase = get()
        )
    }

    viewModel<CheckPrepaidViewModel> {
        CheckPrepaidViewModel(
            androidApplication(),
            get()
        )
    }
}
